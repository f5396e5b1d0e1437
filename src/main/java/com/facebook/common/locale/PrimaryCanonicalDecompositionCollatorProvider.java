package com.facebook.common.locale;

import com.facebook.debug.log.BLog;
import com.facebook.debug.tracer.Tracer;
import com.facebook.inject.AbstractProvider;
import com.google.common.base.Objects;

import java.text.Collator;
import java.util.Locale;

import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Provider of primary Locale-sensitive Collator. This class is mutable, though thread-safe.
 * Equipped with up-to-date Locale for the duration the applicaton runs.
 */
// This class is thread-safe because all of the instances stored in this class are thread-safe
// and the collator itself is already thread-safe. Thus, it might be "benign" to make this "unsafe"
// when race conditions happen.
@ThreadSafe
class PrimaryCanonicalDecompositionCollatorProvider extends AbstractProvider<Collator> {

  private static final Class<?> TAG = PrimaryCanonicalDecompositionCollatorProvider.class;

  // Contains both a Locale and the Collator associated with that Locale.
  @Immutable
  private static class LocaleAndCollatorHolder {

    /**
     * Locale and collator live in one object, so a reader never sees a collator paired with
     * another locale.
     */
    public final Locale locale;
    public final Collator collator;

    private LocaleAndCollatorHolder(Locale locale, Collator collator) {
      this.locale = locale;
      this.collator = collator;
    }
  }

  // The locale and the derived collator that we're saving.
  private volatile LocaleAndCollatorHolder mLocaleAndCollatorHolder;

  @Override
  public Collator get() {
    // Read the volatile field once, so the checks and the return all use the same holder.
    LocaleAndCollatorHolder localeAndCollatorHolder = mLocaleAndCollatorHolder;
    Locale currentLocale = getInstance(Locale.class);
    // Concurrent first calls may each build a collator; the last write is kept, and each caller
    // gets one for its locale.
    if (localeAndCollatorHolder == null) {
      localeAndCollatorHolder = newCollator(currentLocale);
      mLocaleAndCollatorHolder = localeAndCollatorHolder;
    } else if (!Objects.equal(localeAndCollatorHolder.locale, currentLocale)) {
      localeAndCollatorHolder = newCollator(currentLocale);
      mLocaleAndCollatorHolder = localeAndCollatorHolder;
    }
    return localeAndCollatorHolder.collator;
  }

  private LocaleAndCollatorHolder newCollator(Locale locale) {
    BLog.i(TAG, "New instance for locale: %s", locale.toString());
    Tracer tracer = Tracer.startTracer("PrimaryCanonicalDecompositionCollatorProvider::newCollator");
    Collator collator = Collator.getInstance(locale);
    // PRIMARY strength ignores case and accent differences, e.g. "a", "A" and "á" compare equal.
    collator.setStrength(Collator.PRIMARY);
    // Lets precomposed characters and base letters with combining accents compare as the same
    // text.
    collator.setDecomposition(Collator.CANONICAL_DECOMPOSITION);
    tracer.stop();
    return new LocaleAndCollatorHolder(locale, collator);
  }
}
