package config

/** The bridge names the app's settings under this package. */
typealias AppConfig = yc.AppConfig
