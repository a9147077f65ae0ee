package com.belsanor.backup.billing;

import android.text.TextUtils;
import android.util.Log;

import com.belsanor.backup.provider.PurchaseState;
import com.belsanor.backup.util.Base64;
import com.belsanor.backup.util.BackupException;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The signature verifier. */
public final class SignatureVerifier
{
    private static final String tag = SignatureVerifier.class.getSimpleName();

    /**
     * SecureRandom keeps nonces hard to predict.
     */
    private static final SecureRandom random = new SecureRandom();
    /** The set of nonces that we've generated but not yet seen. */
    private static HashSet nonces;
    static
    {
        // A nonce stays in the set until verifyPurchases accepts a response carrying it or
        // removeNonce is called.
        nonces = new HashSet();
    }

    private SignatureVerifier()
    {
        super();
    }

    /**
     * Generates a nonce.
     */
    public static long generateNonce()
    {
        // Registering the nonce is what lets a later response carrying it pass the check in
        // verifyPurchases.
        final long nonce = random.nextLong();
        nonces.add(Long.valueOf(nonce));
        return nonce;
    }

    /**
     * Removes a nonce.
     * 
     * @param nonce the nonce
     */
    public static void removeNonce(final long nonce)
    {
        nonces.remove(Long.valueOf(nonce));
    }

    /**
     * Verify purchase data of signature.
     * 
     * @param data the data
     * @param signature the signature
     */
    public static ArrayList verifyPurchases(final String data, final String signature)
    {
        // Returns null when data is null, the signature does not match, the JSON cannot be parsed,
        // the nonce is unknown or any order is malformed. Otherwise it returns the accepted
        // orders, which may be empty.
        if (data == null)
        {
            Log.e("com.belsanor.backup", tag + ": data is null");
            return null;
        }
        final String message = tag + ": signedData: " + data;
        boolean verified = false;
        // With an empty signature, verification is skipped and verified stays false. The data is
        // still parsed, but purchased orders are then dropped below.
        if (!TextUtils.isEmpty(signature))
        {
            // The key is decoded on every call. A key that fails to decode throws
            // IllegalArgumentException from loadPublicKey.
            verified = verifySignature(loadPublicKey("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAxcne9rC2CVwLBgsJPfMo6asgCSHM1KPySBHzR3og8c1F9W37ScmH9q/RouMCljdlyYGICd4Vyg6XoioJhfeNNCLit8yXTRMuoM7/EJl0VZi1ssy8m7Zd+6GbS231nMRTKDSML2FzyfMPfIrNI/+qWpciaEWMicsJi9wUbQ4cDfMPH+Hs85WQX7qPcdg4ory0knA21Ra/EvVEcMZhDcpUnynJWco7zcUMKW2zTnx0zGY9U3cVCuaOr6n3/tD3mLJgCCxPoMFJDqK7Rrs19plzj80AeTr5Nop2e4hMGMgchB1ZbnLcPXdpn/8vKpCVChENs4z9be6466AwpaFoiu6jNwIDAQAB"), data,
                    signature);
            if (!verified)
            {
                Log.w("com.belsanor.backup", tag + ": signature does not match data.");
                return null;
            }
        }

        long nonce = 0L;
        JSONArray orders = null;
        int numOrders = 0;
        try
        {
            final JSONObject jElement = new JSONObject(data);
            // optLong gives 0 when "nonce" is missing, and 0 then has to be in the set to pass.
            nonce = jElement.optLong("nonce");
            // A missing "orders" array leaves numOrders at 0, so a known nonce yields an empty
            // list.
            orders = jElement.optJSONArray("orders");
            if (orders != null)
            {
                numOrders = orders.length();
            }
        } catch (final JSONException e)
        {
            return null;
        }

        // Rejects any nonce not issued by generateNonce in this process, or one already consumed.
        if (!nonces.contains(Long.valueOf(nonce)))
        {
            Log.w("com.belsanor.backup", tag + ": Nonce not found: " + nonce);
            return null;
        }

        final ArrayList purchases = new ArrayList();
        for (int i = 0; i < numOrders; i++)
        {
            try
            {
                final JSONObject jElement = orders.getJSONObject(i);
                final int index = jElement.getInt("purchaseState");
                final PurchaseState purchaseState = PurchaseState.fromIndex(index);
                final String productId = jElement.getString("productId");
                final long purchaseTime = jElement.getLong("purchaseTime");
                // orderId defaults to "", developerPayload to null, and notificationId is null
                // when absent.
                final String orderId = jElement.optString("orderId", "");
                String notifyId = null;
                if (jElement.has("notificationId"))
                {
                    notifyId = jElement.getString("notificationId");
                }
                final String developerPayload = jElement.optString("developerPayload", null);

                // purchased orders are accepted only with a verified signature
                if (purchaseState != PurchaseState.PURCHASED || verified)
                {
                    purchases.add(new PurchaseData(purchaseState, notifyId, productId, orderId, purchaseTime,
                            developerPayload));
                }
            } catch (final JSONException e)
            {
                Log.e("com.belsanor.backup", tag + ": JSON exception: ", e);
                // One malformed order discards the whole response, and the nonce stays registered.
                return null;
            }
        }
        // Removed only after every order has parsed, so each nonce is accepted once.
        removeNonce(nonce);
        return purchases;
    }

    /**
     * Decodes a public key.
     * 
     * @param encodedPublicKey the encoded public key
     */
    private static PublicKey loadPublicKey(final String encodedPublicKey)
    {
        try
        {
            // The key is Base64 text of an X.509 encoded public key. Decode or spec errors become
            // IllegalArgumentException, and a missing RSA factory becomes RuntimeException.
            final byte[] decodedKey = Base64.decode(encodedPublicKey);
            final KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (final NoSuchAlgorithmException e)
        {
            throw new RuntimeException(e);
        } catch (final InvalidKeySpecException e)
        {
            Log.e("com.belsanor.backup", tag + ": Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (final BackupException e)
        {
            Log.e("com.belsanor.backup", tag + ": Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies signature.
     * 
     * @param key the public key
     * @param signedData the signed data
     * @param signature the signature
     */
    private static boolean verifySignature(final PublicKey key, final String signedData, final String signature)
    {
        final String message = tag + ": signature: " + signature;
        try
        {
            // Verifies SHA1withRSA over the default charset bytes of signedData against the Base64
            // signature. Any crypto or decoding error is logged and returns false instead of
            // throwing.
            final Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes());
            if (!sig.verify(Base64.decode(signature)))
            {
                Log.e("com.belsanor.backup", tag + ": Signature verification failed.");
                return false;
            }
            return true;
        } catch (final NoSuchAlgorithmException e)
        {
            Log.e("com.belsanor.backup", tag + ": NoSuchAlgorithmException.");
        } catch (final InvalidKeyException e)
        {
            Log.e("com.belsanor.backup", tag + ": Invalid key specification.");
        } catch (final SignatureException e)
        {
            Log.e("com.belsanor.backup", tag + ": Signature exception.");
        } catch (final BackupException e)
        {
            Log.e("com.belsanor.backup", tag + ": Base64 decoding failed.");
        }
        return false;
    }
}
