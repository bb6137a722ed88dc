/*
 * Describes one splash theme: Gson fills the upper-case keyed fields, and the @Expose fields hold
 * local defaults. The splash URL and month getters percent-decode on read, while addDefaultImage
 * maps a month to a season's drawable and color, then mutates and returns the same instance.
 */
package kr.or.fendabex.smart.ui.intro.vo

import android.net.Uri
import android.text.TextUtils
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kr.or.fendabex.smart.R

public class ThemeInfoVO {

    @SerializedName("BK_COLOR")
    var backgroundColor: String? = null

    @SerializedName("LOGO_IMG")
    var logoImageUrl: String? = null

    @SerializedName("LOGO_SZ")
    var logoImageSize: Long = 0

    /**
     * The getter returns "" for null or empty and otherwise the Uri.decode result, so callers
     * never get null.
     */
    @SerializedName("SPL_IMG")
    var splashImageUrl: String? = null
        get() = convertUniCode(field)

    @SerializedName("SPL_SZ")
    var splashImageSize: Long = 0

    /**
     * When addDefaultImage stores a value like "12|1|2", reading it back returns the same text
     * because it has no escapes.
     */
    @SerializedName("MM")
    var userMonth: String? = null
        get() = convertUniCode(field)

    @Expose
    var logImageResId: Int = 0

    @Expose
    var splashImageResId: Int = 0

    @Expose
    var backgroundColorDefault: String? = null

    @Expose
    var defaultData: Boolean = false

    private fun convertUniCode(data: String?): String {
        return if (TextUtils.isEmpty(data)) "" else Uri.decode(data)
    }

    companion object {
        /**
         * thisMonth is zero-based, as the cases show: 0 is January and 11 is December. For
         * example, thisMonth 4 picks Spring's color and drawable and, with isDef true, sets
         * userMonth to "3|4|5".
         */
        @JvmStatic
        fun addDefaultImage(info: ThemeInfoVO, thisMonth: Int, isDef: Boolean): ThemeInfoVO {
            info.defaultData = isDef
            info.logImageResId = R.drawable.spl_logo
            when (thisMonth) {
                0, 1, 11 -> { // 12,1,2월
                    info.backgroundColorDefault = Season.Winter.color
                    info.splashImageResId = Season.Winter.imageResId
                    // Without isDef the existing userMonth is kept, so only default entries get a
                    // month list written here.
                    if (isDef) {
                        info.userMonth = "12|1|2"
                    }
                }
                2, 3, 4 -> { // 3,4,5월
                    info.backgroundColorDefault = Season.Spring.color
                    info.splashImageResId = Season.Spring.imageResId
                    if (isDef) {
                        info.userMonth = "3|4|5"
                    }
                }
                5, 6, 7 -> { // 6,7,8월
                    info.backgroundColorDefault = Season.Summer.color
                    info.splashImageResId = Season.Summer.imageResId
                    if (isDef) {
                        info.userMonth = "6|7|8"
                    }
                }
                8, 9, 10 -> { // 9,10,11
                    info.backgroundColorDefault = Season.Fall.color
                    info.splashImageResId = Season.Fall.imageResId
                    if (isDef) {
                        info.userMonth = "9|10|11"
                    }
                }
                else -> {
                    // Any value outside 0..11, such as -1 or 12, falls back to Fall.
                    info.backgroundColorDefault = Season.Fall.color
                    info.splashImageResId = Season.Fall.imageResId
                    if (isDef) {
                        info.userMonth = "9|10|11"
                    }
                }
            }

            return info
        }
    }



}
