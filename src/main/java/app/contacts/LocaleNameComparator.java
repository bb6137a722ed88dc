/*
 * Orders contact entries by name in a way tuned to the device's first system locale. At
 * construction, selectStrategy picks a CollationStrategy from that locale, and the matching
 * Collator is built once and kept. compare normalises each entry's name and hands both names to
 * compareNames. compareNames puts null or blank names last, then ranks each name by the character
 * type of its initial through the strategy's bucket, and only within equal buckets falls back to
 * the collator. The strategies differ in the locale they collate with and in the two type values
 * that pick buckets 1 and 2; bucketOf holds the shared ranking.
 */
package app.contacts;

import android.content.res.Resources;

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import model.ContactList;
import util.NameNormalizer;

public final class LocaleNameComparator implements Comparator {
    /**
     * Created once from the strategy's locale and reused for every comparison whose type buckets
     * tie.
     */
    public final Collator collator;
    /**
     * Fixed at construction; a later change to the system locale is not picked up by this
     * instance.
     */
    public final CollationStrategy strategy;

    /**
     * first() is 7, the type also given to initials in CJK Extension B, so those names rank first
     * here and type 1 second.
     */
    public static final class ChineseCollation implements CollationStrategy {
        public final Locale locale;

        public ChineseCollation() {
            Locale locale = Locale.CHINESE;
            Intrinsics.checkNotNullExpressionValue(locale, "CHINESE");
            this.locale = locale;
        }

        @Override
        public int first() {
            return 7;
        }

        @Override
        public Collator getCollator() {
            Collator collator = Collator.getInstance(getLocale());
            Intrinsics.checkNotNullExpressionValue(collator, "getInstance(locale)");
            return collator;
        }

        @Override
        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public int getBucketCount() {
            return 1;
        }

        @Override
        public int getBucket(int charType) {
            return CollationStrategy.DefaultImpls.bucketOf(this, charType);
        }
    }

    public interface CollationStrategy {

        final class DefaultImpls {

            // The locale's own script sorts first, then its secondary script, others after
            public static int bucketOf(CollationStrategy collationStrategy, int charType) {
                if (charType == collationStrategy.first()) {
                    return 1;
                }
                // The value from getBucketCount names the type placed in bucket 2; every strategy
                // returns 1 here except Korean, which returns 3.
                if (charType == collationStrategy.getBucketCount()) {
                    return 2;
                }
                // Types 8 and 9 rank after every other type unless first() or getBucketCount
                // matches them, and none of the strategies returns 8 or 9.
                if (charType == 8) {
                    return 4;
                }
                return charType == 9 ? 5 : 3;
            }
        }

        Collator getCollator();

        int getBucketCount();

        int first();

        Locale getLocale();

        int getBucket(int charType);
    }

    /**
     * With first 3 and getBucketCount 1, type 3 ranks first and type 1 second, for the English
     * fallback and any language not matched elsewhere.
     */
    public static final class DefaultCollation implements CollationStrategy {
        public final Locale locale;

        public DefaultCollation(Locale locale) {
            Intrinsics.checkNotNullParameter(locale, "locale");
            this.locale = locale;
        }

        @Override
        public int first() {
            return 3;
        }

        @Override
        public Collator getCollator() {
            Collator collator = Collator.getInstance(getLocale());
            Intrinsics.checkNotNullExpressionValue(collator, "getInstance(locale)");
            return collator;
        }

        @Override
        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public int getBucketCount() {
            return 1;
        }

        @Override
        public int getBucket(int charType) {
            return CollationStrategy.DefaultImpls.bucketOf(this, charType);
        }
    }

    /**
     * Type 2 ranks first, then type 1.
     */
    public static final class JapaneseCollation implements CollationStrategy {
        public final Locale locale;

        public JapaneseCollation() {
            Locale locale = Locale.JAPANESE;
            Intrinsics.checkNotNullExpressionValue(locale, "JAPANESE");
            this.locale = locale;
        }

        @Override
        public int first() {
            return 2;
        }

        @Override
        public Collator getCollator() {
            Collator collator = Collator.getInstance(getLocale());
            Intrinsics.checkNotNullExpressionValue(collator, "getInstance(locale)");
            return collator;
        }

        @Override
        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public int getBucketCount() {
            return 1;
        }

        @Override
        public int getBucket(int charType) {
            return CollationStrategy.DefaultImpls.bucketOf(this, charType);
        }
    }

    /**
     * The only strategy whose bucket-2 type is 3 rather than 1.
     */
    public static final class KoreanCollation implements CollationStrategy {
        public final Locale locale;

        public KoreanCollation() {
            Locale locale = Locale.KOREAN;
            Intrinsics.checkNotNullExpressionValue(locale, "KOREAN");
            this.locale = locale;
        }

        @Override
        public int first() {
            return 1;
        }

        @Override
        public Collator getCollator() {
            Collator collator = Collator.getInstance(getLocale());
            Intrinsics.checkNotNullExpressionValue(collator, "getInstance(locale)");
            return collator;
        }

        @Override
        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public int getBucketCount() {
            return 3;
        }

        @Override
        public int getBucket(int charType) {
            return CollationStrategy.DefaultImpls.bucketOf(this, charType);
        }
    }

    /**
     * Type 4 ranks first, type 1 second.
     */
    public static final class OtherCollationA implements CollationStrategy {
        public final Locale locale = new Locale("");

        @Override
        public int first() {
            return 4;
        }

        @Override
        public Collator getCollator() {
            Collator collator = Collator.getInstance(getLocale());
            Intrinsics.checkNotNullExpressionValue(collator, "getInstance(locale)");
            return collator;
        }

        @Override
        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public int getBucketCount() {
            return 1;
        }

        @Override
        public int getBucket(int charType) {
            return CollationStrategy.DefaultImpls.bucketOf(this, charType);
        }
    }

    /**
     * Type 5 ranks first, type 1 second.
     */
    public static final class OtherCollationB implements CollationStrategy {
        public final Locale locale = new Locale("");

        @Override
        public int first() {
            return 5;
        }

        @Override
        public Collator getCollator() {
            Collator collator = Collator.getInstance(getLocale());
            Intrinsics.checkNotNullExpressionValue(collator, "getInstance(locale)");
            return collator;
        }

        @Override
        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public int getBucketCount() {
            return 1;
        }

        @Override
        public int getBucket(int charType) {
            return CollationStrategy.DefaultImpls.bucketOf(this, charType);
        }
    }

    /**
     * Type 6 ranks first, type 1 second.
     */
    public static final class OtherCollationC implements CollationStrategy {
        public final Locale locale = new Locale("");

        @Override
        public int first() {
            return 6;
        }

        @Override
        public Collator getCollator() {
            Collator collator = Collator.getInstance(getLocale());
            Intrinsics.checkNotNullExpressionValue(collator, "getInstance(locale)");
            return collator;
        }

        @Override
        public Locale getLocale() {
            return this.locale;
        }

        @Override
        public int getBucketCount() {
            return 1;
        }

        @Override
        public int getBucket(int charType) {
            return CollationStrategy.DefaultImpls.bucketOf(this, charType);
        }
    }

    /**
     * Reads the system locale once; ComparatorHolder builds its shared instance at class load,
     * which fixes the locale from then on.
     */
    public LocaleNameComparator() {
        CollationStrategy selectStrategy = selectStrategy();
        this.strategy = selectStrategy;
        this.collator = selectStrategy.getCollator();
    }

    /**
     * Returns a negative value when str sorts first; null and blank strings tie with each other
     * and sort after any non-blank string.
     */
    public final int compareNames(String str, String str2) {
        int leftType;
        int rightType;
        boolean secondBlank = true;
        if ((str == null || StringsKt.isBlank(str)) && (str2 == null || StringsKt.isBlank(str2))) {
            return 0;
        }
        if (str == null || StringsKt.isBlank(str)) {
            return 1;
        }
        if (str2 != null && !StringsKt.isBlank(str2)) {
            secondBlank = false;
        }
        // Reached only with a blank second name and a non-blank first, which then sorts first.
        if (secondBlank) {
            return -1;
        }
        // Surrogate pairs: CJK Extension B (U+20000..U+2A6DF) is type 7, anything else type 9
        if (Character.isSurrogate(StringsKt.first(str))) {
            int codePointAt = Character.codePointAt(str, 0);
            leftType = 131072 <= codePointAt && codePointAt < 173792 ? 7 : 9;
        } else {
            // Non-surrogate initials get their type from CharClasses, applied to the initial
            // chosen by initialOf.
            leftType = CharClasses.classify(CharClasses.initialOf(str));
        }
        if (Character.isSurrogate(StringsKt.first(str2))) {
            int codePointAt2 = Character.codePointAt(str2, 0);
            rightType = 131072 <= codePointAt2 && codePointAt2 < 173792 ? 7 : 9;
        } else {
            rightType = CharClasses.classify(CharClasses.initialOf(str2));
        }
        // The bucket difference is returned as is: e.g. Korean, type 1 against type 8, gives 1 - 4
        // = -3.
        int bucket = this.strategy.getBucket(leftType) - this.strategy.getBucket(rightType);
        if (bucket != 0) {
            return bucket;
        }
        // In the same bucket the locale collator decides over the whole strings, and its result is
        // returned unchanged.
        int compare = this.collator.compare(str, str2);
        if (compare != 0) {
            return compare;
        }
        return 0;
    }

    /**
     * Uses the device-wide configuration from Resources.getSystem and only its first locale.
     */
    public static CollationStrategy selectStrategy() {
        LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        Intrinsics.checkNotNullExpressionValue(locales, "getLocales(Resources.getSystem().configuration)");
        // An empty locale list falls back to English collation with the default bucketing.
        if (locales.isEmpty()) {
            Locale locale = Locale.ENGLISH;
            Intrinsics.checkNotNullExpressionValue(locale, "ENGLISH");
            return new DefaultCollation(locale);
        }
        String language = locales.get(0).getLanguage();
        if (Intrinsics.areEqual(language, Locale.KOREAN.getLanguage())) {
            return new KoreanCollation();
        }
        if (Intrinsics.areEqual(language, Locale.JAPANESE.getLanguage())) {
            return new JapaneseCollation();
        }
        if (Intrinsics.areEqual(language, "")) {
            return new OtherCollationA();
        }
        if (Intrinsics.areEqual(language, "")) {
            return new OtherCollationB();
        }
        if (Intrinsics.areEqual(language, "")) {
            return new OtherCollationC();
        }
        if (Intrinsics.areEqual(language, Locale.CHINESE.getLanguage())) {
            return new ChineseCollation();
        }
        // Any unmatched language keeps only its language code; the region of the system locale is
        // dropped.
        Locale locale2 = new Locale(language);
        return new DefaultCollation(locale2);
    }

    /**
     * Arguments must be ContactList.Entry or null, otherwise the cast throws ClassCastException; a
     * null entry or null name becomes a null name and sorts last.
     */
    @Override
    public int compare(Object left, Object right) {
        ContactList.Entry contactEntry = (ContactList.Entry) left;
        ContactList.Entry contactEntry2 = (ContactList.Entry) right;
        String normalized;
        String str = contactEntry != null ? contactEntry.name : null;
        if (str != null) {
            // Both names pass through the same normaliser before comparison, so the ordering
            // reflects normalised text, not raw names.
            normalized = NameNormalizer.INSTANCE.normalize(str);
        } else {
            normalized = null;
        }
        String str2 = contactEntry2 != null ? contactEntry2.name : null;
        return compareNames(normalized, str2 != null ? NameNormalizer.INSTANCE.normalize(str2) : null);
    }
}
