package api.service

import app.auth.AuthRequest
import app.auth.RefreshTokenRequest
import rentabex.verify.sdk.model.AuthResponse
import rentabex.verify.sdk.model.RefreshTokenResponse
import rentabex.verify.sdk.model.ScanData
import rentabex.verify.sdk.model.SubmitVerification
import rentabex.verify.sdk.model.UploadFileResponse
import rentabex.verify.sdk.model.VerificationResponse
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

/**
 * Retrofit interface defining the API endpoints used by the SDK.
 */
interface VerificationApi {

    /**
     * Authenticates the client.
     */
    @POST("authenticate/")
    suspend fun authenticate(@Body auth: AuthRequest): Response<AuthResponse>

    /**
     * Refreshes the authentication token.
     */
    @POST("token-refresh/")
    suspend fun refreshToken(@Body token: RefreshTokenRequest): Response<RefreshTokenResponse>

    /**
     * Uploads an artifact to the server.
     */
    @Multipart
    @POST("submit-an-artifact/")
    suspend fun submitArtifact(
        @Header("Authorization") authorization: String,
        @Header("APP-KEY") appKey: String,
        @Part file: MultipartBody.Part
    ): Response<UploadFileResponse>

    /**
     * Submits a verification request to the server.
     */
    @POST("verification/")
    suspend fun submitVerification(
        @Header("Authorization") authorization: String,
        @Header("APP-KEY") appKey: String,
        @Body submitVerification: SubmitVerification
    ): Response<VerificationResponse>

    /**
     * Retrieves the scan data of a verification from the server.
     */
    @GET("verification/{id}/")
    suspend fun getScanData(
        @Header("Authorization") authorization: String,
        @Header("APP-KEY") appKey: String,
        @Path("id") verificationId: String
    ): Response<ScanData>
}
