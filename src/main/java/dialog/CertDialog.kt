package dialog

/** The certificate screens and the bridge name the app's one dialog under this package. */
typealias CertDialog = zc.CertDialog
