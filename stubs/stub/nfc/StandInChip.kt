// Stand-in for a document's contactless chip, which this host has no reader for. It answers the APDUs of an
// ICAO read as a chip does: applet selection, Basic Access Control with the key from the document number,
// birth and expiry dates (3DES, retail MAC, session keys and send sequence counter, computed with JMRTD's own
// key helpers), then SELECT FILE and READ BINARY under secure messaging, from the files it is made with.
// ShadowIsoDep (robolectric.properties lists it) hands the transceived bytes of the IsoDep to StandInChip.present.
package stub.nfc

import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.TagTechnology
import android.os.Bundle
import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import org.bouncycastle.crypto.engines.DESEngine
import org.bouncycastle.crypto.macs.ISO9797Alg3Mac
import org.bouncycastle.crypto.paddings.ISO7816d4Padding
import org.bouncycastle.crypto.params.KeyParameter
import org.jmrtd.Util
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

class StandInChip(private val files: Map<Short, ByteArray>, documentNumber: String, dateOfBirth: String, dateOfExpiry: String) {
    private val keySeed = org.jmrtd.protocol.BACProtocol.computeKeySeedForBAC(org.jmrtd.BACKey(documentNumber, dateOfBirth, dateOfExpiry))
    private val kEnc = Util.deriveKey(keySeed, Util.ENC_MODE)
    private val kMac = Util.deriveKey(keySeed, Util.MAC_MODE)
    private var rndIc: ByteArray? = null
    private var sessionEnc: SecretKey? = null
    private var sessionMac: SecretKey? = null
    private var ssc = 0L
    private var selected: ByteArray? = null

    /** Mutual authentications the chip refused, for the caller to look at. */
    var refusedAuthentications = 0

    fun transceive(apdu: ByteArray): ByteArray {
        val ins = apdu[1].toInt() and 0xFF
        if (apdu[0].toInt() and 0x0C == 0x0C && sessionEnc != null) return secure(apdu)
        return when (ins) {
            // Any SELECT outside secure messaging succeeds whatever it names, and drops the
            // session and the selected file, where ISO 7816-4 has a card answer 6A82 for an
            // application it does not hold.
            0xA4 -> { endSession(); OK } // the applet (or the file system root)
            0x84 -> ByteArray(8).also { SecureRandom().nextBytes(it); rndIc = it } + OK
            0x82 -> externalAuthenticate(apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF)))
            else -> { endSession(); sw(0x6982) }
        }
    }

    private fun externalAuthenticate(data: ByteArray): ByteArray {
        val challenge = rndIc
        val eIfd = data.copyOfRange(0, 32)
        if (challenge == null || data.size != 40 || !mac(kMac, eIfd).contentEquals(data.copyOfRange(32, 40))) {
            refusedAuthentications++
            return sw(0x6300)
        }
        val s = crypt(Cipher.DECRYPT_MODE, kEnc, eIfd)
        if (!s.copyOfRange(8, 16).contentEquals(challenge)) { refusedAuthentications++; return sw(0x6300) }
        val rndIfd = s.copyOfRange(0, 8)
        val kIfd = s.copyOfRange(16, 32)
        val kIc = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val eIc = crypt(Cipher.ENCRYPT_MODE, kEnc, challenge + rndIfd + kIc)
        val seed = ByteArray(16) { (kIfd[it].toInt() xor kIc[it].toInt()).toByte() }
        sessionEnc = Util.deriveKey(seed, Util.ENC_MODE)
        sessionMac = Util.deriveKey(seed, Util.MAC_MODE)
        ssc = (challenge.copyOfRange(4, 8) + rndIfd.copyOfRange(4, 8)).fold(0L) { acc, b -> acc shl 8 or (b.toLong() and 0xFF) }
        return eIc + mac(kMac, eIc) + OK
    }

    /** A command under secure messaging: its MAC checked, its data decrypted, the answer wrapped. */
    private fun secure(apdu: ByteArray): ByteArray {
        val body = if (apdu.size > 5) apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF)) else ByteArray(0)
        val objects = tlvs(body)
        ssc++
        val covered = ByteArrayOutputStream().apply {
            write(Util.pad(apdu.copyOfRange(0, 4), 8))
            objects.filter { it.first == 0x87 || it.first == 0x97 }.forEach { write(it.third) }
        }.toByteArray()
        if (!mac(sessionMac!!, counter() + covered).contentEquals(objects.firstOrNull { it.first == 0x8E }?.second)) {
            endSession()
            return sw(0x6988)
        }
        val data = objects.firstOrNull { it.first == 0x87 }?.second?.let { Util.unpad(crypt(Cipher.DECRYPT_MODE, sessionEnc!!, it.copyOfRange(1, it.size))) }
        val le = objects.firstOrNull { it.first == 0x97 }?.second?.let { (it.last().toInt() and 0xFF).takeIf { n -> n != 0 } ?: 256 } ?: 0
        val (answer, status) = when (apdu[1].toInt() and 0xFF) {
            0xA4 -> files[data?.let { ((it[0].toInt() and 0xFF) shl 8 or (it[1].toInt() and 0xFF)).toShort() }]
                ?.let { selected = it; ByteArray(0) to 0x9000 } ?: (ByteArray(0) to 0x6A82)
            0xB0 -> {
                val file = selected
                // Bit 8 of P1 is masked off and the rest is read as the offset's high byte, so a
                // short-file-identifier read goes to the selected file. ISO 7816-4 makes that bit
                // name a file in P1's low bits, with P2 as the offset.
                val offset = (apdu[2].toInt() and 0x7F) shl 8 or (apdu[3].toInt() and 0xFF)
                if (file == null) ByteArray(0) to 0x6986
                else if (offset > file.size) ByteArray(0) to 0x6B00
                else file.copyOfRange(offset, minOf(file.size, offset + le)) to 0x9000
            }
            else -> ByteArray(0) to 0x6D00
        }
        ssc++
        val do87 = if (answer.isEmpty()) ByteArray(0) else tlv(0x87, byteArrayOf(1) + crypt(Cipher.ENCRYPT_MODE, sessionEnc!!, Util.pad(answer, 8)))
        val do99 = tlv(0x99, byteArrayOf((status shr 8).toByte(), status.toByte()))
        return do87 + do99 + tlv(0x8E, mac(sessionMac!!, counter() + do87 + do99)) + sw(status)
    }

    private fun endSession() {
        sessionEnc = null; sessionMac = null; selected = null
    }

    private fun counter() = ByteArray(8) { (ssc shr (56 - 8 * it)).toByte() }

    private fun crypt(mode: Int, key: SecretKey, data: ByteArray): ByteArray =
        Cipher.getInstance("DESede/CBC/NoPadding").apply { init(mode, key, IvParameterSpec(ByteArray(8))) }.doFinal(data)

    /** ISO 9797-1 MAC algorithm 3 over single DES, with padding method 2. */
    private fun mac(key: SecretKey, data: ByteArray): ByteArray {
        val mac = ISO9797Alg3Mac(DESEngine(), ISO7816d4Padding())
        mac.init(KeyParameter(key.encoded.copyOf(16)))
        mac.update(data, 0, data.size)
        return ByteArray(8).also { mac.doFinal(it, 0) }
    }

    companion object {
        private val OK = sw(0x9000)

        /** The chip in the reader's field; null when none is. */
        @Volatile
        var present: StandInChip? = null

        /** A tag as the NFC service hands it to the app when an ISO-DEP chip comes into the field. */
        fun tag(): Tag = Tag.createMockTag(byteArrayOf(1, 2, 3, 4), intArrayOf(TagTechnology.ISO_DEP), arrayOf(Bundle()), 0L)

        private fun sw(status: Int) = byteArrayOf((status shr 8).toByte(), status.toByte())

        private fun tlv(tag: Int, value: ByteArray): ByteArray {
            val length = when {
                value.size < 0x80 -> byteArrayOf(value.size.toByte())
                value.size < 0x100 -> byteArrayOf(0x81.toByte(), value.size.toByte())
                else -> byteArrayOf(0x82.toByte(), (value.size shr 8).toByte(), value.size.toByte())
            }
            return byteArrayOf(tag.toByte()) + length + value
        }

        /** The data objects of a secure-messaging body: tag, value and the whole encoded object. */
        private fun tlvs(body: ByteArray): List<Triple<Int, ByteArray, ByteArray>> {
            val out = mutableListOf<Triple<Int, ByteArray, ByteArray>>()
            var i = 0
            while (i < body.size) {
                val start = i
                val tag = body[i++].toInt() and 0xFF
                var length = body[i++].toInt() and 0xFF
                if (length == 0x81) length = body[i++].toInt() and 0xFF
                else if (length == 0x82) { length = (body[i].toInt() and 0xFF) shl 8 or (body[i + 1].toInt() and 0xFF); i += 2 }
                out += Triple(tag, body.copyOfRange(i, i + length), body.copyOfRange(start, i + length))
                i += length
            }
            return out
        }
    }
}

/** Where IsoDep meets the host: Robolectric's IsoDep shadow, with the chip's side of the link StandInChip.present. */
@Implements(IsoDep::class)
class ShadowIsoDep : org.robolectric.shadows.ShadowIsoDep() {
    /**
     * Bytes are passed on whether or not connect() was called, unlike Android's IsoDep, which
     * throws IllegalStateException until it is connected.
     */
    @Implementation
    override fun transceive(data: ByteArray): ByteArray =
        (StandInChip.present ?: throw android.nfc.TagLostException("the chip left the field")).transceive(data)
}

/** An e-passport's chip files, made as an issuer makes them from the holder's zone, face picture (JPEG) and name. */
object PassportFiles {
    fun chip(mrz: org.jmrtd.lds.icao.MRZInfo, faceJpeg: ByteArray, faceWidth: Int, faceHeight: Int, nameOfHolder: String, fullDateOfBirth: String, placeOfBirth: String, address: String, issuingAuthority: String, dateOfIssue: String): StandInChip {
        val dg1 = org.jmrtd.lds.icao.DG1File(mrz).encoded
        val face = org.jmrtd.lds.iso19794.FaceImageInfo(
            mrz.gender, org.jmrtd.lds.iso19794.FaceImageInfo.EyeColor.UNSPECIFIED, 0,
            org.jmrtd.lds.iso19794.FaceImageInfo.HAIR_COLOR_UNSPECIFIED, 0, IntArray(3), IntArray(3),
            org.jmrtd.lds.iso19794.FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL,
            org.jmrtd.lds.iso19794.FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
            org.jmrtd.lds.iso19794.FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0, emptyArray(),
            faceWidth, faceHeight, faceJpeg.inputStream(), faceJpeg.size,
            org.jmrtd.lds.iso19794.FaceImageInfo.IMAGE_DATA_TYPE_JPEG
        )
        val dg2 = org.jmrtd.lds.icao.DG2File(listOf(org.jmrtd.lds.iso19794.FaceInfo(listOf(face)))).encoded
        val dg11 = org.jmrtd.lds.icao.DG11File(
            nameOfHolder, emptyList(), mrz.personalNumber, fullDateOfBirth, listOf(placeOfBirth), listOf(address), null, null, null, null, null, emptyList(), null
        ).encoded
        val dg12 = org.jmrtd.lds.icao.DG12File(issuingAuthority, dateOfIssue, emptyList(), null, null, null, null, null, null).encoded
        val com = org.jmrtd.lds.icao.COMFile("1.7", "4.0.0", intArrayOf(
            org.jmrtd.lds.LDSFile.EF_DG1_TAG, org.jmrtd.lds.LDSFile.EF_DG2_TAG, org.jmrtd.lds.LDSFile.EF_DG11_TAG,
            org.jmrtd.lds.LDSFile.EF_DG12_TAG
        )).encoded
        val sha = { bytes: ByteArray -> java.security.MessageDigest.getInstance("SHA-256").digest(bytes) }
        val signer = java.security.KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val sod = org.jmrtd.lds.SODFile("SHA-256", "SHA256withRSA", mapOf(1 to sha(dg1), 2 to sha(dg2), 11 to sha(dg11), 12 to sha(dg12)), signer.private, certificate(signer)).encoded
        return StandInChip(
            mapOf(
                org.jmrtd.PassportService.EF_COM to com, org.jmrtd.PassportService.EF_DG1 to dg1,
                org.jmrtd.PassportService.EF_DG2 to dg2, org.jmrtd.PassportService.EF_DG11 to dg11,
                org.jmrtd.PassportService.EF_DG12 to dg12, org.jmrtd.PassportService.EF_SOD to sod
            ),
            mrz.documentNumber, mrz.dateOfBirth, mrz.dateOfExpiry
        )
    }

    /** The document signer's certificate, self-signed, as a test issuer's would be. */
    private fun certificate(keys: java.security.KeyPair): java.security.cert.X509Certificate {
        val name = org.bouncycastle.asn1.x500.X500Name("CN=Stand-in document signer, C=OM")
        val now = System.currentTimeMillis()
        val holder = org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder(
            name, java.math.BigInteger.ONE, java.util.Date(now - 86_400_000), java.util.Date(now + 86_400_000L * 3650), name, keys.public
        ).build(org.bouncycastle.operator.jcajce.JcaContentSignerBuilder("SHA256withRSA").build(keys.private))
        return org.bouncycastle.cert.jcajce.JcaX509CertificateConverter().getCertificate(holder)
    }
}
