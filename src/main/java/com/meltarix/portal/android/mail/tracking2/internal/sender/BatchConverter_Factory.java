/*
 * Dagger factory that builds a new BatchConverter on every get(), since the converter takes no
 * dependencies.
 */
package com.meltarix.portal.android.mail.tracking2.internal.sender;

import dagger.internal.Factory;

public final class BatchConverter_Factory implements Factory<BatchConverter> {
  @Override
  public BatchConverter get() {
    return new BatchConverter();
  }

  public static BatchConverter_Factory create() {
    return new BatchConverter_Factory();
  }
}
