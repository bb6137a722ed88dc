/*
 * Groups one splash drawable and one "#rrggbb" background color per season as compile-time
 * constants, which ThemeInfoVO.addDefaultImage picks by month.
 */
package kr.or.fendabex.smart.ui.intro.vo

import kr.or.fendabex.smart.R

interface Season {

    /**
     * Nesting interfaces with companion objects lets callers write Season.Spring.color without
     * creating instances.
     */
    interface Spring {
        companion object {
            const val imageResId = R.drawable.spl_spring
            const val color = "#fbc5b4"
        }
    }

    interface Summer {
        companion object {
            const val imageResId = R.drawable.spl_summer
            const val color = "#b1e469"
        }

    }

    interface Fall {
        companion object {
            const val imageResId = R.drawable.spl_fall
            const val color = "#efc49c"
        }
    }

    interface Winter {
        companion object {
            const val imageResId = R.drawable.spl_winter
            const val color = "#bddce7"
        }
    }

}
