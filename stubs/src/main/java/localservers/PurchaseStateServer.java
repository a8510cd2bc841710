/*
 * Stand-in for the purchase-state service that
 * com.lorriro.sketchatrack.iap.api.SubscriptionPurchaseStateRequest asks for the state of a
 * subscription purchase. Like a licence server that cannot be had, it always refuses: every
 * request is answered 403, so no payment is ever reported.
 */
package localservers;

import java.io.IOException;
import java.util.Map;

public class PurchaseStateServer extends LocalServer {

    public static void main(String[] args) throws IOException {
        runMain(new PurchaseStateServer(), args);
    }

    @Override
    protected String answer(String path, Map<String, String> params) throws HttpError {
        throw new HttpError(403, "{\"message\":\"purchase state not available\"}");
    }
}
