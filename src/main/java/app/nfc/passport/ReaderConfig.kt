package app.nfc.passport

import org.jmrtd.PassportService

/** How a passport chip is read: the largest block asked for at once. */
class ReaderConfig(val maxBlockSize: Int = PassportService.DEFAULT_MAX_BLOCKSIZE)
