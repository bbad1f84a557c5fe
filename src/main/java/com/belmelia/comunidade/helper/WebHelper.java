/*
 * Forwards requests for a customer's splash, info, descriptions and areas to DataComm, passing the
 * caller's ICommFeedback through. Each grab method first runs the listener through getInterface,
 * so a null listener is swapped for one whose CommCall does nothing, and DataComm is never handed
 * null.
 */
package com.belmelia.comunidade.helper;

import com.belmelia.comunidade.connect.DataComm;
import com.belmelia.comunidade.listeners.ICommFeedback;

public class WebHelper {
    /**
     * Returns the given listener as is, or a new empty one when it is null, so the result is never
     * null.
     */
    private static ICommFeedback getInterface(ICommFeedback feedback){
        ICommFeedback _feedback;
        if (feedback == null){
            _feedback = new ICommFeedback() {
                @Override
                public void CommCall(String result, boolean status, Object object) {

                }
            };
        }
        else
            _feedback = feedback;
        return _feedback;
    }
    public static void grabSplash(ICommFeedback feedback, String customerId, String wepprot){
        feedback = getInterface(feedback);
        DataComm.getCustomerSplash(feedback, customerId, wepprot);
    }
    public static void grabCustomerInfo(ICommFeedback feedback, String customerId, String wepprot){
        feedback = getInterface(feedback);
        DataComm.getCustomerInfo(feedback, customerId, wepprot);
    }

    public static void grabDescripts(ICommFeedback feedback, String customerId, String wepprot){
        feedback = getInterface(feedback);
        DataComm.getDescripts(feedback, customerId, wepprot);
    }
    public static void grabAreas(ICommFeedback feedback, String customerId){
        feedback = getInterface(feedback);
        DataComm.getCustomerAreas(feedback, customerId);
    }
}
