/*
 * Models one offer attachment read from a JSON object and derives its display text. The file name
 * comes from the path and the extension from the name. Subject, note and type label each fall back
 * to values taken from the file name when their own field is blank or a placeholder.
 */
package it.ixvoria.s3app.data

import org.json.JSONObject

data class OfferAttachment(
  val attachmentId: String,
  val offerId: String,
  val category: String,
  val path: String,
  val subject: String,
  val note: String,
  val fileTypeLabel: String,
  val attachmentDate: String
) {
  /**
   * Backslashes become slashes first so Windows-style paths split too; "C:\docs\Offer.PDF " gives
   * "Offer.PDF".
   */
  val fileName: String
    get() = path.replace('\\', '/').substringAfterLast('/').trim()

  /**
   * A name with no dot gives an empty extension; "Offer.PDF" gives "pdf", and "a.tar.gz" gives
   * "gz".
   */
  val fileExtension: String
    get() = fileName.substringAfterLast('.', "").lowercase()

  val displaySubject: String
    get() {
      val trimmedSubject = subject.trim()
      // A lone "-" counts as no subject, the same "-" that fromJson passes as the fallback for
      // oggetto.
      if (trimmedSubject.isNotBlank() && trimmedSubject != "-") {
        return trimmedSubject
      }
      // With neither subject nor file name, the id is shown, e.g. "Allegato 42".
      return fileName.ifBlank { "Allegato ${attachmentId}" }
    }

  val displayNote: String
    get() {
      val trimmedNote = note.trim()
      if (trimmedNote.isNotBlank()) {
        return trimmedNote
      }
      val name = fileName
      // Returns empty rather than repeat the file name when displaySubject has already fallen back
      // to it.
      if (name.isBlank() || name == displaySubject) {
        return ""
      }
      return name
    }

  val displayTypeLabel: String
    get() {
      val trimmedType = fileTypeLabel.trim()
      if (trimmedType.isNotBlank()) {
        return trimmedType
      }
      // Used only when the stored label is blank; unknown or empty extensions give the generic
      // "File".
      return when (fileExtension) {
        "pdf" -> "Documento PDF"
        "doc", "docx" -> "Documento Word"
        "xls", "xlsx", "xlsm" -> "Foglio Excel"
        "ppt", "pptx" -> "Presentazione PowerPoint"
        "csv" -> "File CSV"
        "txt", "md", "log" -> "Documento di testo"
        "rtf" -> "Documento RTF"
        "jpg", "jpeg", "png", "gif", "bmp", "webp", "tif", "tiff", "heic", "heif" -> "Immagine"
        "zip", "rar", "7z" -> "Archivio compresso"
        "p7m" -> "Documento firmato"
        "dwg", "dxf" -> "Disegno CAD"
        "eml", "msg" -> "Messaggio email"
        "xml" -> "File XML"
        "json" -> "File JSON"
        "odt" -> "Documento OpenDocument"
        "ods" -> "Foglio OpenDocument"
        "odp" -> "Presentazione OpenDocument"
        else -> "File"
      }
    }

  companion object {
    fun fromJson(json: JSONObject): OfferAttachment =
      OfferAttachment(
        attachmentId = json.lossyString("idAtc"),
        offerId = json.lossyString("id"),
        category = json.lossyString("tpoCat", "-"),
        path = json.lossyString("path"),
        subject = json.lossyString("oggetto", "-"),
        note = json.lossyString("note"),
        fileTypeLabel = json.lossyString("fileTypeLabel"),
        attachmentDate = json.lossyString("dtAtc")
      )
  }
}
