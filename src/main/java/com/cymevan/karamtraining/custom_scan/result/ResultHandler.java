package com.cymevan.karamtraining.custom_scan.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ParsedResultType;

/**
 * Abstract class representing the result of decoding a barcode, as more than 
 * a String. Implementations are created by {@link ResultHandlerFactory}.
 * 
 * (Please read the Javadoc for the superclass constructor if you'd like to 
 * override {@link #getDisplayContents()} in your implementation!)
 */
public abstract class ResultHandler {
  /**
   * Field containing decoded contents of the barcode found.
   */
  private final ParsedResult result;
  private final Activity activity;
  private final Result rawResult;


  /**
   * The constructor is passed the raw {@link Result} together with the
   * {@link ParsedResult} parsed from it, which represents the type of
   * payload the barcode contains.
   * 
   * @param activity activity that handles the scan result
   */
  ResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    // No argument is checked for null; a null result fails later in getDisplayContents and
    // getType.
    this.result = result;
    this.activity = activity;
    this.rawResult = rawResult;
  }

  /**
   * @return activity that handles the scan result
   */
  public Activity getActivity() {
    return activity;
  }

  /**
   * A {@link ParsedResult} provides an immutable representation of what
   * a given barcode represents.
   * 
   * @return This instances generic {@link ParsedResult} representation of
   * its associated input {@link Result}.
   */
  public ParsedResult getResult() {
    return result;
  }

  /**
   * This method is used by the UI to present, to the user, parsed {@link #getResult()}
   * information as text. Converts and sanitizes text for UI use.
   * 
   * @return {@link CharSequence} to display to user.
   */
  public CharSequence getDisplayContents() {
    // Only carriage returns are removed, so "a\r\nb" is shown as "a\nb"; line feeds and other
    // whitespace stay.
    return result.getDisplayResult().replace("\r", "");
  }

  /**
   * @return final type of barcode payload this class represented
   * @see ParsedResultType
   */
  public final ParsedResultType getType() {
    // Final, so every subclass reports exactly the type the parser assigned to its result.
    return result.getType();
  }

}
