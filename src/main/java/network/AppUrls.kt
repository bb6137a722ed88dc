package network

/** The certificate import screen names the app's addresses under this package. */
typealias AppUrls = yc.AppUrls
