/*
 * Chooses and shows this month's splash image and the matching background and status bar color,
 * and stores theme data from an intro response for later launches. saveThemeVOAndDownload writes
 * the theme list as JSON to preferences under "themeInfo" and starts a download of this month's
 * image. display later reads that JSON back and picks the entry whose userMonth lists the current
 * month. It uses the stored file only when it exists with the expected size, and otherwise falls
 * back to the entry's default color and resource image. display must hand over both views first,
 * since the private helpers dereference them with !!.
 */
package kr.or.fendabex.smart.ui.intro

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView

import app.util.AppPrefs
import app.util.TraceLogger

import com.google.gson.Gson
import com.google.gson.JsonIOException
import com.google.gson.JsonSyntaxException

import java.io.File
import java.lang.reflect.Type

import kr.or.fendabex.smart.ui.intro.vo.IntroResultVO
import kr.or.fendabex.smart.ui.intro.vo.ThemeInfoVO

import download.SplashImageDownloadTask

class DisplaySplash {
  private var mSplashView: ImageView? = null
  private var mBackgroundView: View? = null
  /**
   * Applies one parsed color to both the status bar and the background view; the view's context
   * must be an Activity or the cast throws.
   */
  private fun displayBackgroundColor(strColor: String?) {
    TraceLogger.debug(">> displayBackgroundColor() strColor: $strColor")
    val intColor = AppPrefs.parseColor(strColor)
    val context = mBackgroundView!!.context
    val activity = context as Activity
    AppPrefs.setStatusBarColor(activity, intColor)
    mBackgroundView!!.setBackgroundColor(intColor)
  }

  private fun displaySplashAndStatusBarColor() {
    TraceLogger.debug(">> displaySplashAndStatusBarColor()")
    val context = mSplashView!!.context
    val themeInfoVO: ThemeInfoVO = doGetThisMonthVO(context)
    var imageFile: File? = null
    try {
      TraceLogger.debug(">> displaySplashAndStatusBarColor() 2")
      // Default data or an empty URL skips the file lookup, so imageFile stays null and the
      // bundled image is used.
      if (!themeInfoVO.defaultData && !TextUtils.isEmpty(themeInfoVO.splashImageUrl)) {
        imageFile = getSplashFile(context, themeInfoVO.splashImageUrl)
        TraceLogger.debug(">> imageFile => $imageFile")
        // A file whose length differs from splashImageSize, such as a partial download, is
        // dropped.
        if (!isExistSplashFile(imageFile, themeInfoVO.splashImageSize)) {
          imageFile = null
        }
      }
    } catch (e: NullPointerException) {
      TraceLogger.error("error: " + e.cause)
    } catch (e: Exception) {
      TraceLogger.error("error: " + e.cause)
    }
    // Any NullPointerException while decoding yields null, which also leads to the default branch
    // below.
    val splashBitmap: Bitmap? = if (imageFile == null) null else try {
      getSplashBitmap(imageFile)
    } catch (e: NullPointerException) {
      TraceLogger.error("error: " + e.message)
      null
    }
    if (splashBitmap == null) {
      TraceLogger.debug("++ displaySplashAndStatusBarColor() 기본값으로 스플레시 이미지 셋팅")
      displayBackgroundColor(themeInfoVO.backgroundColorDefault)
      mSplashView!!.setImageResource(themeInfoVO.splashImageResId)
    } else {
      displayBackgroundColor(themeInfoVO.backgroundColor)
      mSplashView!!.setImageBitmap(splashBitmap)
    }
  }

  private fun doGetThisMonthVO(context: Context): ThemeInfoVO {
    return getThisMonthVO(readThemeInfo(context))
  }

  /**
   * Picks this month's entry from the freshly received list and passes its URL and expected size
   * to the download task; without a URL nothing is fetched.
   */
  private fun downloadImage(context: Context, themes: List<ThemeInfoVO>) {
    TraceLogger.debug(">> downloadImage()")
    val themeInfoVO: ThemeInfoVO = getThisMonthVO(themes)
    if (TextUtils.isEmpty(themeInfoVO.splashImageUrl)) {
      TraceLogger.warn("-- downloadImage() download 할 스플레시 이미지 URL 없음")
      return
    }
    val url = themeInfoVO.splashImageUrl
    if (url != null) {
      val size = themeInfoVO.splashImageSize
      SplashImageDownloadTask(url, size).execute(*arrayOf<Context>(context))
    }
  }

  private fun getSplashBitmap(imgFile: File): Bitmap {
    return BitmapFactory.decodeFile(imgFile.absolutePath)
  }

  /**
   * Looks under filesDir/splash, named by the URL's last path segment; for example
   * ".../img/may.png" maps to splash/may.png.
   */
  private fun getSplashFile(context: Context, imageUrl: String?): File {
    val uri = Uri.parse(imageUrl)
    return File(context.filesDir.toString() + "/splash", uri.lastPathSegment)
  }

  /**
   * Wraps userMonth in pipes and searches it for "|m|", where m is thisMonth + 1. For example,
   * thisMonth 4 gives "|5|", which matches userMonth "3|5|7" but not "15". The first match wins;
   * with no match, a new ThemeInfoVO flagged as new gets the default image.
   */
  private fun getThisMonthVO(themeInfos: List<ThemeInfoVO>?): ThemeInfoVO {
    TraceLogger.debug(">> getThisMonthVO()")
    val thisMonth = AppPrefs.currentMonth()
    var themeInfoVO: ThemeInfoVO? = null
    var newVO = false
    if (themeInfos != null && themeInfos.isNotEmpty()) {
      val monthMark = "|" + (thisMonth + 1) + "|"
      TraceLogger.debug("++ getThisMonthVO() 이번달: $monthMark")
      for (tempVO in themeInfos) {
        val temp = "|" + tempVO.userMonth + "|"
        if (temp.contains(monthMark)) {
          TraceLogger.debug("++ getThisMonthVO() 이번달 데이터를 찾음: $temp")
          themeInfoVO = tempVO
          break
        }
      }
    }
    if (themeInfoVO == null) {
      TraceLogger.debug("++ getThisMonthVO() 이번달 데이터가 존재하지 않음")
      themeInfoVO = ThemeInfoVO()
      newVO = true
    }
    return ThemeInfoVO.addDefaultImage(themeInfoVO, thisMonth, newVO)
  }

  /**
   * True only when the file exists and its byte length equals the recorded size.
   */
  private fun isExistSplashFile(imgFile: File?, modifiedSize: Long): Boolean {
    return imgFile!!.exists() && modifiedSize == imgFile.length()
  }

  /**
   * Returns null when nothing is stored or the JSON is malformed; getThisMonthVO treats that like
   * finding no match.
   */
  private fun readThemeInfo(context: Context): List<ThemeInfoVO>? {
    val json = AppPrefs.getString(context, "themeInfo")
    if (!TextUtils.isEmpty(json)) {
      try {
        val type: Type = ThemeListTypeToken().getType()
        return Gson().fromJson(json, type)
      } catch (e: JsonSyntaxException) {
        TraceLogger.error("" + e.message)
      }
    }
    return null
  }

  /**
   * Stores the views for the helpers and draws immediately.
   */
  fun display(mSplashView: ImageView?, mBackgroundView: View?) {
    this.mSplashView = mSplashView
    this.mBackgroundView = mBackgroundView
    displaySplashAndStatusBarColor()
  }

  fun saveThemeVOAndDownload(context: Context, vo: IntroResultVO) {
    TraceLogger.debug(">> saveThemeVOAndDownload()")
    // A missing or empty theme group returns early and leaves the stored preference unchanged.
    if (vo.THME_GRP == null || vo.THME_GRP.size == 0) {
      TraceLogger.debug("-- saveThemeVOAndDownload() ThemeInfo is null")
      return
    }
    val themeList = vo.THME_GRP
    if (themeList != null && themeList.size > 0) {
      try {
        val json = Gson().toJson(themeList)
        if (!TextUtils.isEmpty(json)) {
          TraceLogger.debug("++ saveThemeVOAndDownload() 테마 정보를 입력함")
          AppPrefs.putString(context, "themeInfo", json)
        }
        downloadImage(context, themeList)
      } catch (e: NullPointerException) {
        TraceLogger.error("++ saveThemeVOAndDownload() error: " + e.cause)
      } catch (e: JsonIOException) {
        TraceLogger.error("++ saveThemeVOAndDownload() error: " + e.cause)
      } catch (e: Exception) {
        TraceLogger.error("++ saveThemeVOAndDownload() error: " + e.cause)
      }
    }
    TraceLogger.debug("-- saveThemeVOAndDownload()")
  }

}
