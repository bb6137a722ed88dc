/*
 * Supplies the generic List<ThemeInfoVO> type that Gson needs for deserialization.
 */
package kr.or.fendabex.smart.ui.intro

import com.google.gson.reflect.TypeToken

import kr.or.fendabex.smart.ui.intro.vo.ThemeInfoVO

internal class ThemeListTypeToken : TypeToken<List<ThemeInfoVO>>()
