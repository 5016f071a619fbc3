package com.cymevan.karamtraining.custom_scan.result;

import android.app.Activity;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.TextParsedResult;

/**
 * Handles barcode contents parsed as plain text.
 */
public class TextResultHandler extends ResultHandler {

  public TextResultHandler(Activity activity, ParsedResult result, Result rawResult) {
    super(activity, result, rawResult);

  }

  @Override
  public CharSequence getDisplayContents() {
         // Only results the parser typed as TEXT are TextParsedResults; other types give their display text.
         ParsedResult result = getResult();

    StringBuilder text = new StringBuilder(300);
    String txt=result instanceof TextParsedResult ? ((TextParsedResult) result).getText() : result.getDisplayResult();
    // strip whitespace that follows the URL scheme
    if (txt.startsWith("http://")){
      txt="http://"+txt.substring(7).trim();
    }
    else if (txt.startsWith("https://")){
      txt="https://"+txt.substring(8).trim();
    }
    // Null or empty text appends nothing, giving "".
    ParsedResult.maybeAppend(txt,text);
    text.trimToSize();
    return text.toString();
  }
  
}
