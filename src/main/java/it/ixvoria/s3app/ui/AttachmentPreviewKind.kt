/*
 * Lists four preview kinds; External has no matching case in the preview content type.
 */
package it.ixvoria.s3app.ui

internal enum class AttachmentPreviewKind {
    Pdf,
    Image,
    Text,
    External
}
