package rentabex.verify.sdk.model

import com.google.gson.annotations.SerializedName

/** Body of POST submit-an-artifact/: the key under which the server keeps the file. */
data class UploadFileResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("data")
    val data: UploadFileData?
)

/**
 * fileKey is nullable: a response without data or key reaches the caller as null.
 */
data class UploadFileData(
    @SerializedName("file_key")
    val fileKey: String?
)
