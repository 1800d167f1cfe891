/*
 * Shows a back-camera preview and saves each capture as a JPEG under the application path. Startup
 * reads two intent flags, checks permissions, and either starts the camera or asks for
 * permissions, falling back to the app settings screen. startCamera binds the preview and capture
 * use cases asynchronously, and takePhoto ignores taps until that binding step has set
 * imageCapture. The two flags decide the outcome: with isFinishForResult the screen returns a path
 * or a gallery choice to its caller by result code, otherwise it opens the next screen itself.
 */
package com.brisavan.reader.viewer.activity.camera

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.brisavan.reader.viewer.R
import com.brisavan.reader.viewer.activity.BaseActivity
import com.brisavan.reader.viewer.activity.imagetopdf.ChooseImageToPdfActivity
import com.brisavan.reader.viewer.activity.preview.PreviewActivity
import com.brisavan.reader.viewer.util.PathUtil
import com.brisavan.reader.viewer.util.Utils
import com.lutech.ads.AdsManager
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

class CameraActivity : BaseActivity() {
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    private var isFinishForResult = false
    private var isRetakeImage = false

    companion object {
        private const val TAG = "CameraXApp"
        private const val FILENAME_FORMAT = "yyyy-MM-dd-HH-mm-ss-SSS"
        /**
         * Camera is always requested; WRITE_EXTERNAL_STORAGE is added only on API 28 (P) and
         * below, so on newer devices the array has one entry.
         */
        private val CAMERA_PERMISSIONS = mutableListOf(
            Manifest.permission.CAMERA
        ).apply {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }.toTypedArray()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        Utils.setFullScreen(this, window)
        initData()
        handleEvent()
    }

    private fun requestPermissions() {
        cameraResultLauncher.launch(CAMERA_PERMISSIONS)
    }


    /**
     * Registered as a field initializer so registration happens during construction, before the
     * activity starts, as the Activity Result API requires. An empty result map also counts as
     * granted, because all() over no entries is true.
     */
    private val cameraResultLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            // Only the camera permissions decide whether the camera can start
            val isAllPermissionsGranted: Boolean =
                permissions.entries.all { it.key !in CAMERA_PERMISSIONS || it.value }
            if (isAllPermissionsGranted) {
                startCamera()
            } else {
                Toast.makeText(
                    this, getString(R.string.txt_please_accept_permission_to_use_this_feature), Toast.LENGTH_SHORT
                ).show()
                // The settings launcher is passed along so that returning from settings is handled
                // by its callback below.
                Utils.startAppSetting(appSettingResultLauncher, this)
            }
        }

    /**
     * This callback ignores the ActivityResult and rechecks the live permission state through
     * allPermissionsGranted.
     */
    private var appSettingResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            { result: ActivityResult ->
                AdsManager.setUserOutApp(false)
                // Permissions are checked again on return from settings. If they are still denied,
                // the camera screen closes rather than asking again, which a permanent denial
                // would refuse at once and send the user back to settings.
                if (!allPermissionsGranted()) {
                    finish()
                } else {
                    startCamera()
                }
            }
        )


    /**
     * True only when every entry in CAMERA_PERMISSIONS is currently granted; one denial makes it
     * false.
     */
    private fun allPermissionsGranted() = CAMERA_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(
            baseContext, it
        ) == PackageManager.PERMISSION_GRANTED
    }

    private fun initData() {
        // Both flags default to false, so a plain launch without extras opens the next screen
        // directly instead of returning a result.
        isFinishForResult = intent.getBooleanExtra("isFinishForResult", false)

        isRetakeImage = intent.getBooleanExtra("isRetakeImage", false)

        if (!allPermissionsGranted()) {
            requestPermissions()
        } else {
            startCamera()
        }

    }

    private fun handleEvent() {

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            finish()
        }
        // The toggle only flips the selected state; takePhoto reads it at capture time to pick the
        // flash mode.
        findViewById<ImageView>(R.id.ivFlash).setOnClickListener {
            findViewById<ImageView>(R.id.ivFlash).isSelected =
                !findViewById<ImageView>(R.id.ivFlash).isSelected
        }


        findViewById<ImageView>(R.id.ivGallerySelect).setOnClickListener {
            if (isFinishForResult) {
                val returnIntent = Intent()
                returnIntent.putExtra("isRetakeImage", isRetakeImage)
                // RESULT_CHOOSE_IMAGE marks the gallery choice. RESULT_RETAKE_IMAGE (one retaken
                // path) and RESULT_NEW_IMAGE (a list of paths) mark captures, so the caller can
                // tell the three apart.
                setResult(PreviewActivity.RESULT_CHOOSE_IMAGE, returnIntent)
                finish()
            } else {
                // The camera screen is not finished here, so it stays on the back stack behind the
                // image chooser.
                val intent = Intent(this, ChooseImageToPdfActivity::class.java)
                intent.putExtra("isFinishForResult", false)
                startActivity(intent)
            }
        }
        findViewById<ImageView>(R.id.ivCapture).setOnClickListener {
            takePhoto()
        }

    }


    /**
     * Clearing both fields first makes takePhoto return early until the asynchronous binding below
     * sets imageCapture again.
     */
    private fun startCamera() {
        imageCapture = null
        camera = null
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs on the main executor once the provider future completes, so the view
        // lookup and field writes happen on the UI thread.
        cameraProviderFuture.addListener({
            // Used to bind the lifecycle of cameras to the lifecycle owner
            val cameraProvider: ProcessCameraProvider = cameraProviderFuture.get()
            // Unbind use cases before rebinding
            cameraProvider.unbindAll()
            // Preview
            val preview = Preview.Builder().build()
            val previewView = findViewById<PreviewView>(R.id.viewFinder)
            preview.setSurfaceProvider(previewView.surfaceProvider)
            // Assigned before bindToLifecycle, so imageCapture stays non-null even if binding
            // throws and only the log line runs.
            imageCapture = ImageCapture.Builder().build()
            try {
                camera = cameraProvider.bindToLifecycle(
                    this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture!!
                )
            } catch (exc: Exception) {
                Log.e(TAG, "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        // Copying the field into a local gives the callback and the calls below one fixed
        // instance, even if startCamera runs again in between.
        val imageCapture = imageCapture ?: return

        // The millisecond field keeps captures taken within the same second apart, and Locale.US
        // keeps the digits ASCII whatever the device locale.
        val name =
            SimpleDateFormat(FILENAME_FORMAT, Locale.US).format(System.currentTimeMillis())

        val file = File(
            Utils.applicationPath(this), "$name.jpeg"
        )
        val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
        val ivFlash = findViewById<ImageView>(R.id.ivFlash)
        // Flash mode is set again before every capture, so toggling ivFlash affects only the next
        // photo.
        imageCapture.setFlashMode(if (ivFlash.isSelected) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF)

        imageCapture.takePicture(
            outputOptions, ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // Only a toast is shown; the activity stays open, so the user can try again.
                override fun onError(exc: ImageCaptureException) {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.txt_some_error_when_save_photo),
                        Toast.LENGTH_SHORT
                    ).show()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val savedUri = output.savedUri
                    // The caller receives this file-system path, not the saved Uri.
                    val path = PathUtil.getPath(this@CameraActivity.applicationContext, savedUri)
                    if (isFinishForResult) {
                        val returnIntent = Intent()
                        // A retake returns one string under "ImagePath", while a new capture
                        // returns a one-element list under "ListImagePath", matching the two
                        // different result codes.
                        if (isRetakeImage) {
                            returnIntent.putExtra("ImagePath", path)
                            setResult(PreviewActivity.RESULT_RETAKE_IMAGE, returnIntent)
                        } else {
                            val listPath = arrayListOf<String?>()
                            listPath.add(path)
                            returnIntent.putExtra("ListImagePath", listPath)
                            setResult(PreviewActivity.RESULT_NEW_IMAGE, returnIntent)
                        }
                    } else {
                        // Started without a result request, so PreviewActivity receives the single
                        // new path as a list.
                        val intent = Intent(this@CameraActivity, PreviewActivity::class.java)
                        val listPath = arrayListOf<String?>()
                        listPath.add(path)
                        intent.putExtra("ListImagePath", listPath)
                        startActivity(intent)
                    }
                    // Reached in every success branch, so a saved capture always closes the camera
                    // screen, after setResult in result mode.
                    finish()
                }
            }
        )
    }


}
