/*
 * Routes a Parse exception by its code. An invalid session token goes to its own handler, and
 * every other code is logged with the exception message under the Debug tag.
 */
package com.lorriro.sketchatrack.database.parse;

import android.app.Activity;

import com.parse.ParseException;
import com.lorriro.sketchatrack.utils.Utils;

public class ParseErrorHandler {

    public static void handleParseError(ParseException e, Activity context){
        if (e.getCode() == ParseException.INVALID_SESSION_TOKEN){
            handleInvalidSessionToken(context);
        }else{
            Utils.log("Debug", "parse error: " + e.getMessage());
        }
    }

    private static void handleInvalidSessionToken(final Activity context){
        Utils.log("Debug", "Parse session error");
    }

}
