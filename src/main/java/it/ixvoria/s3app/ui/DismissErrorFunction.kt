package it.ixvoria.s3app.ui

/**
 * Zero-argument bound reference; invoke casts the receiver, so it must be an S3ViewModel.
 */
internal class DismissErrorFunction(private val receiver: Any) : () -> Unit {
    override fun invoke() = (receiver as S3ViewModel).dismissError()
}
