package it.ixvoria.s3app.ui

/**
 * Zero-argument bound reference to [S3ViewModel.dismissError].
 */
internal class DismissErrorFunction(private val viewModel: S3ViewModel) : () -> Unit {
    override fun invoke() = viewModel.dismissError()
}
