package it.ixvoria.s3app.ui

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Zero-argument bound reference; invoke casts the receiver, so it must be an S3ViewModel.
 */
private class DismissErrorFunction(receiver: Any) :
    FunctionReferenceImpl(0, receiver, S3ViewModel::class.java, "dismissError", "dismissError()V", 0),
    Function0<Unit> {
    override fun invoke() = (receiver as S3ViewModel).dismissError()
}
