/*
 * Passes every query row to a consumer with no limit. Single-column rows are unwrapped to their
 * value, and wider rows are passed as the whole Object array. size reports how many rows were
 * handed on.
 */
package com.dorlenex.oslc.app.wc.server.wt.db;

import com.dorlenex.oslc.app.wc.server.common.util.function.CheckedConsumer;

import wt.fc.ResultProcessor;
import wt.util.WTException;

public class UnlimitedStreamResultProcessor<T> implements ResultProcessor {

  private final CheckedConsumer<T, WTException> processOidElement;
  private int count = 0;

  public UnlimitedStreamResultProcessor(CheckedConsumer<T, WTException> processOidElement) {
    this.processOidElement = processOidElement;
  }

  @SuppressWarnings("unchecked")
  @Override
  public void addElement(Object arrayElement) throws WTException {
    T element = null;
    if (((Object[]) arrayElement).length == 1) {
      element = (T) ((Object[]) arrayElement)[0];
    } else {
      element = (T) arrayElement;
    }
    processOidElement.accept(element);

    count++;
  }

  @Override
  public int size() {
    return count;
  }
}
