package com.cymevan.karamtraining.custom_scan.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * Manufactures {@link ResultHandler}s based on input.
 */
public class ResultHandlerFactory {

  /**
   * Only the static factory method is meant to be used.
   */
  private ResultHandlerFactory() {
  }

  /**
   * Decodes text (barcode contents) and provides suitable handler.
   * 
   * @param rawResult result to interpret
   * @return appropriate {@link ResultHandler} given the contents (type)
   * of barcode
   */
  public static ResultHandler makeResultHandler(Activity activity, Result rawResult) {
    ParsedResult result = decodeResult(rawResult);
    // Every parsed type currently maps to TextResultHandler; a type needing other handling needs
    // its own case here.
    switch (result.getType()) {
      case TEXT:
        return new TextResultHandler(activity, result, rawResult);
      default:
        return new TextResultHandler(activity, result, rawResult);

    }
  }

  private static ParsedResult decodeResult(Result rawResult) {
    // ResultParser picks a parsed type from the raw text, with TEXT as the fallback.
    return ResultParser.parseResult(rawResult);
  }
}
