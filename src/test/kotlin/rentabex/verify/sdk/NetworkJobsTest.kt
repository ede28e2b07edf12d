package rentabex.verify.sdk

import androidx.lifecycle.ViewModelStore
import app.auth2.DocumentVerifyViewModel
import app.auth2.FormState
import app.auth2.ScanDocumentViewModel
import app.auth2.VerificationCallback
import app.nfc.callback.ScanDocumentRepository
import app.nfc.callback.ScanResultBuilder
import app.nfc.passport.ArtifactType
import app.nfc.passport.ResultError
import app.nfc.passport.ScanSession
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import rentabex.verify.sdk.model.DocumentVerification
import rentabex.verify.sdk.model.ScanDocumentResult
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import rentabex.verify.sdk.utils.SdkConfig
import retrofit2.Response

/** Token refresh, uploads, submit and result: the SDK's network jobs against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {
    // A config with document scanning only, so the three scan images are the required artifacts.
    private lateinit var host: SdkTestHost

    /**
     * tokenLifetime is the server's token life; the refresh test makes it 2 so a refresh falls
     * within its wait.
     */
    private fun start(tokenLifetime: Long = 3600) {
        host = SdkTestHost(tokenLifetime = tokenLifetime) {
            it.addProperty("is_nfc_scanning_enabled", false)
            it.addProperty("is_passive_liveness_enabled", false)
        }
        host.initialize()
    }

    private val results = mutableListOf<ScanDocumentResult>()

    @After
    fun close() = host.close()

    private fun scanViewModel() = GlobalContext.get().get<ScanDocumentViewModel>()

    private fun upload(type: ArtifactType) {
        // The last byte is the type's ordinal, so each type's file differs.
        val part = MultipartBody.Part.createFormData(
            "file", "${type.value}.jpg", byteArrayOf(1, 2, 3, type.ordinal.toByte()).toRequestBody("image/jpeg".toMediaType())
        )
        scanViewModel().uploadArtifact(SdkConfig.registerToken!!, SdkConfig.appKey, part, type.value)
    }

    private fun uploadScanImages() {
        // The observer is attached before any upload, so no result is missed.
        scanViewModel().resultLiveData.observeForever { it?.let(results::add) }
        // one at a time, as the screens wait for each file key before the next upload
        listOf(ArtifactType.FRONTSIDE_IMAGE, ArtifactType.BACKSIDE_IMAGE, ArtifactType.OCR_FACE_IMAGE).forEach {
            upload(it)
            // The session holds a type's file key once its upload's result has come back.
            assertTrue(host.waitFor { ScanSession.getInstance().artifacts.containsKey(it) })
        }
    }

    /** Builds the verification from the session, as the last screen does, and submits it. */
    private fun submit(): ScanDocumentResult.ScanDocumentResponse {
        // These coordinates are the ones the stored metadata is checked against.
        GlobalContext.get().get<DocumentVerifyViewModel>().verifyWithLocation(23.6, 58.5, object : VerificationCallback {
            override fun onDocumentVerified(documentVerification: DocumentVerification) {
                VerifySDKManager.getInstance().submitVerification(documentVerification)
            }
        })
        assertTrue(host.waitFor(30) { results.any { it is ScanDocumentResult.ScanDocumentResponse } })
        return results.filterIsInstance<ScanDocumentResult.ScanDocumentResponse>().single()
    }

    @Test
    fun tokenIsRefreshedBeforeItExpires() {
        start(tokenLifetime = 2)
        val first = SdkConfig.registerToken
        // With a 2 lifetime, the token must change within the wait.
        assertTrue(host.waitFor(15) { SdkConfig.registerToken != first })
        // the refreshed token is accepted by the server
        upload(ArtifactType.FRONTSIDE_IMAGE)
        // The server stored the upload, so it took the new token.
        assertTrue(host.waitFor { host.server.artifacts.size == 1 })
    }

    @Test
    fun uploadedImagesAreSubmittedAndTheResultFetchedById() {
        start()
        uploadScanImages()

        val response = submit()

        assertTrue(response.result)
        val stored = host.server.verifications[response.verificationId]!!
        val artifacts = stored.getAsJsonObject("artifacts")
        // The stored verification names the same file key the session holds.
        assertEquals(ScanSession.getInstance().artifacts[ArtifactType.FRONTSIDE_IMAGE], artifacts["front_side_image"].asString)
        assertEquals(23.6, stored.getAsJsonObject("metadata").getAsJsonObject("location")["latitude"].asDouble, 0.0)

        var fetched: ScanDocumentResult.GetScanResultResponse? = null
        VerifySDKManager.getInstance().getVerificationResult(response.verificationId) { fetched = it }
        assertTrue(host.waitFor { fetched != null })
        assertTrue(fetched!!.result)
        assertEquals(response.verificationId, fetched!!.verificationResult!!.data!!.id)
    }

    @Test
    fun anUnknownVerificationIdComesBackAsAFailedResult() {
        start()
        var fetched: ScanDocumentResult.GetScanResultResponse? = null
        VerifySDKManager.getInstance().getVerificationResult("no-such-id") { fetched = it }
        assertTrue(host.waitFor { fetched != null })
        // An unknown id gives result false with the server's message and no verification result.
        assertEquals(false, fetched!!.result)
        assertEquals("Verification not found", fetched!!.message)
        assertNull(fetched!!.verificationResult)
    }

    @Test
    fun aMissingFileKeyIsUploadedAgainBeforeTheSubmit() {
        start()
        uploadScanImages()
        // The key is lost from the session only; the file stays on the server.
        val lostKey = ScanSession.getInstance().artifacts.remove(ArtifactType.FRONTSIDE_IMAGE)

        val response = submit()

        assertTrue(response.result)
        // Three scan images plus the front uploaded again before the submit.
        assertEquals(4, host.server.artifacts.size)
        val sent = host.server.verifications[response.verificationId]!!.getAsJsonObject("artifacts")["front_side_image"].asString
        assertNotNull(sent)
        // The submit carries the new upload's key, not the lost one.
        assertNotEquals(lostKey, sent)
    }

    @Test
    fun allArtifactsReadyIsToldOnceForASetOfArtifacts() {
        start()
        uploadScanImages()
        // an image sent again, as a retry does, finds the trigger already fired
        upload(ArtifactType.FRONTSIDE_IMAGE)
        assertTrue(host.waitFor { host.server.artifacts.size == 4 })
        host.waitFor(2) { false }
        // Four uploads, but AllArtifactsReady is sent only once.
        assertEquals(1, results.count { it is ScanDocumentResult.AllArtifactsReady })
    }

    @Test
    fun aFailedChipReadOrSkippedLivenessDoesNotExcuseAMissingSide() {
        start()
        val session = ScanSession.getInstance()
        session.nfcFailed = true
        session.livenessSkipped = true
        val viewModel = scanViewModel()
        // Each list names missing artifacts: a missing chip image is excused because the chip read
        // failed.
        assertTrue(viewModel.validateArtifacts(arrayListOf(ArtifactType.NFC_IMAGE.value)))
        // A missing front side is not excused, even with the chip read failed.
        assertFalse(viewModel.validateArtifacts(arrayListOf(ArtifactType.NFC_IMAGE.value, ArtifactType.FRONTSIDE_IMAGE.value)))
        // A skipped liveness does not excuse a missing back side.
        assertFalse(viewModel.validateArtifacts(arrayListOf(ArtifactType.PASSIVE_LIVENESS_IMAGE.value, ArtifactType.BACKSIDE_IMAGE.value)))
    }

    @Test
    fun theSessionViewModelBuiltOffTheMainThreadEnablesSubmitAndLetsGoWhenCleared() {
        start()
        val app = GlobalContext.get().get<android.app.Application>()
        var built: DocumentVerifyViewModel? = null
        // Built on another thread; join() waits until the constructor has returned.
        Thread { built = DocumentVerifyViewModel(FormState(), ScanResultBuilder(FormState(), app), app, scanViewModel()) }
            .apply { start(); join() }
        val viewModel = built!!
        // Gives the main looper a turn before the trigger is sent.
        host.waitFor(1) { false }
        scanViewModel().resultLiveData.value = ScanDocumentResult.AllArtifactsReady
        assertEquals(true, viewModel.skipLiveNessRepository.state.verificationCompleted.value)

        // Clearing the store calls the view model's onCleared.
        ViewModelStore().apply { put("session", viewModel) }.clear()
        viewModel.skipLiveNessRepository.state.verificationCompleted.value = false
        scanViewModel().resultLiveData.value = ScanDocumentResult.AllArtifactsReady
        // After clearing, a new trigger no longer reaches the view model.
        assertEquals(false, viewModel.skipLiveNessRepository.state.verificationCompleted.value)
    }

    @Test
    fun responsesWithoutASuccessBodyBecomeErrors() {
        start()
        val repository = GlobalContext.get().get<ScanDocumentRepository>()
        val context = GlobalContext.get().get<android.content.Context>()

        // A success with no body becomes an error with the SDK's own message.
        val empty = repository.toUploadResult(Response.success<UploadFileResponse>(null))
        assertEquals(context.getString(rentabex.verify.sdkNew.R.string.error_response_body_null), (empty as ResultError).message)

        val created = repository.toVerificationResult(
            Response.success(201, VerificationResponse("Accepted later", null))
        )
        assertEquals("Accepted later", (created as ResultError).message)

        val failed = repository.toVerificationResult(Response.error(500, "server down".toResponseBody()))
        // For a failed response, the error body's text is the message.
        assertEquals("server down", (failed as ResultError).message)
    }
}
