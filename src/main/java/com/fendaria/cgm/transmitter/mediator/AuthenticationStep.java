/*
 * Authenticates the app to the transmitter through a challenge-response exchange on the
 * authentication control point. start enables indications, and once they are on, sendChallenge
 * writes an 8-byte random nonce; AuthenticationCallback routes the transmitter's reply and final
 * status back to onReplyToChallenge and onAuthenticationStatus. The reply's hash is checked
 * against the nonce encrypted with the primary app key, then the secondary key, or, when neither
 * is set, a key built from the transmitter ID. On a match, the transmitter's own challenge is
 * encrypted with that key and written back, and the step ends when the session reaches
 * AuthenticationEnd.
 */
package com.fendaria.cgm.transmitter.mediator;

import com.fendaria.cgm.appcompatability.webservice.AppCompatabilityWebserviceImpl;
import com.fendaria.cgm.log.HexUtils;
import com.fendaria.cgm.tx.message.AuthenticationResponse;
import com.fendaria.cgm.tx.message.ChallengeReply;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

final class AuthenticationStep extends AbstractStep {
   final ConnectionSession connectionState;
   private final ControlPointHandler indicationHandler;
   private final RandomByteSource random;
   /**
    * The nonce most recently sent; each sendChallenge replaces it, so a reply is always checked
    * against the latest challenge.
    */
   byte[] challenge = null;

   public AuthenticationStep(ConnectionSession connectionState, RandomByteSource random) {
      this.connectionState = connectionState;
      this.random = random;
      this.indicationHandler = new ControlPointHandler(CharacteristicType.AuthenticationControlPoint, this.connectionState, new AuthenticationCallback(this, (byte)0));
   }

   @Override
   public final boolean isComplete() {
      return this.connectionState.getConnectStep() == ConnectStep.AuthenticationEnd;
   }

   @Override
   public final void start(GattController gatt) {
      this.connectionState.setConnectStep(ConnectStep.AuthenticationStart);
      // The start step is only passed through; the session moves on to the indication-enabling
      // step at once.
      this.connectionState.setConnectStep(ConnectStep.AuthenticationControlPointEnableIndications);
      CharacteristicType characteristic = CharacteristicType.AuthenticationControlPoint;
      gatt.enableIndication(characteristic);
   }

   @Override
   public final void onCharacteristicChangedEnabled(GattController gatt, CharacteristicType characteristic, int status) {
      if(!gatt.isGattSuccess(status)) {
         this.connectionState.setFailure("Failed to enable indications: 0x" + Integer.toHexString(status));
         gatt.disconnect();
      } else {
         this.connectionState.setConnectStep(ConnectStep.AuthenticationControlPointIndicationsEnabled);
         // The challenge is written only after indications are confirmed, so the transmitter's
         // indicated reply can reach the handler.
         this.sendChallenge(gatt);
      }

   }

   final void sendChallenge(GattController gatt) {
      byte[] nonce = new byte[8];
      this.random.nextBytes(nonce);
      this.challenge = nonce;
      byte[] message;
      // With neither app key stored, the transmitter-ID form of the challenge is sent; if either
      // key exists, the app-key form is sent. onReplyToChallenge uses the same test to choose the
      // key, so the two must stay in step.
      if(this.connectionState.getAppAuthenticationPrimaryKey() == null && this.connectionState.getAppAuthenticationSecondaryKey() == null) {
         this.connectionState.setConnectStep(ConnectStep.AuthenticationSendChallengeWithTxId);
         this.indicationHandler.arm(ConnectStep.AuthenticationSendChallengeWithTxIdWriteAck, ConnectStep.AuthenticationSendChallengeWithTxIdIndicate);
         message = AppCompatabilityWebserviceImpl.createChallengeFromDisplayUsingTxId(this.challenge);
      } else {
         this.connectionState.setConnectStep(ConnectStep.AuthenticationSendChallengeWithAppKey);
         this.indicationHandler.arm(ConnectStep.AuthenticationSendChallengeWithAppKeyWriteAck, ConnectStep.AuthenticationSendChallengeWithAppKeyIndicate);
         message = AppCompatabilityWebserviceImpl.createChallengeFromDisplayUsingAppKey(this.challenge);
      }
      gatt.writeCharacteristic(CharacteristicType.AuthenticationControlPoint, message);
   }

   @Override
   public final void onCharacteristicWrite(GattController gatt, CharacteristicType characteristic, byte[] value, int status) {
      if(!gatt.isGattSuccess(status)) {
         this.connectionState.setFailure("Characteristic write failure: 0x" + Integer.toHexString(status));
         gatt.disconnect();
      } else {
         this.indicationHandler.onWriteAck(characteristic, value, status);
         this.indicationHandler.tryComplete(gatt);
      }

   }

   @Override
   public final void onCharacteristicChanged(GattController gatt, CharacteristicType characteristic, byte[] value) {
      this.indicationHandler.onIndicate(characteristic, value);
      this.indicationHandler.tryComplete(gatt);
   }

   /**
    * Returns false without logging for a null key, which lets a missing secondary key simply fall
    * through. A GeneralSecurityException, such as a key length AES rejects, also gives false with
    * nothing recorded. On a mismatch, both hashes are logged, or recorded as the failure when this
    * is the last key tried.
    */
   private boolean verifyHash(String key, byte[] nonce, ChallengeReply reply, boolean isLastKey) {
      if(key == null) {
         return false;
      }
      try {
         byte[] hash = encryptChallenge(key.getBytes(StandardCharsets.US_ASCII), nonce);
         boolean matches = Arrays.equals(hash, reply.getHash());
         if(!matches) {
            String failure = "Failed hash: calculated= " + HexUtils.toHexWithLength(hash) + " tx="
                  + HexUtils.toHexWithLength(reply.getHash());
            // Only the last key tried fails the session; after another, authentication goes on.
            if(isLastKey) {
               this.connectionState.setFailure(failure);
            } else {
               this.connectionState.log(failure);
            }
         }
         return matches;
      } catch (GeneralSecurityException e) {
         return false;
      }
   }

   /**
    * Answers the transmitter's own challenge with the key that just matched. A crypto error
    * records the failure with its exception and disconnects instead of writing anything.
    */
   private void sendHashFromDisplay(GattController gatt, String key, byte[] transmitterChallenge) {
      try {
         byte[] message = AppCompatabilityWebserviceImpl.createHashFromDisplay(encryptChallenge(key.getBytes(StandardCharsets.US_ASCII), transmitterChallenge));
         this.connectionState.setConnectStep(ConnectStep.AuthenticationSendHashFromDisplay);
         this.indicationHandler.arm(ConnectStep.AuthenticationSendHashFromDisplayWriteAck, ConnectStep.AuthenticationSendHashFromDisplayIndicate);
         CharacteristicType characteristic = CharacteristicType.AuthenticationControlPoint;
         gatt.writeCharacteristic(characteristic, message);
      } catch (GeneralSecurityException e) {
         this.connectionState.setFailure("Error encrypting challenge value: " + e.getMessage(), e);
         gatt.disconnect();
      }
   }

   // Encrypts the 8-byte challenge repeated twice and keeps the first 8 bytes as the hash
   private static byte[] encryptChallenge(byte[] key, byte[] challenge) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      // Fills exactly one 16-byte AES block, which NoPadding requires; the byte order has no
      // effect since only byte arrays are put. A challenge shorter than 8 bytes leaves trailing
      // zeros, and a longer one overflows the buffer.
      byte[] block = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).put(challenge).put(challenge).array();
      // The key bytes are used as they are, and AES takes only 16, 24 or 32 of them. For example,
      // a 6-character transmitter ID gives "00"+6+"00"+6 = 16 characters.
      SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
      Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, keySpec);
      // Only the first 8 of the 16 ciphertext bytes form the hash compared with the transmitter's.
      return Arrays.copyOf(cipher.doFinal(block), 8);
   }

   void onReplyToChallenge(GattController gatt, byte[] payload) {
      ChallengeReply reply = new ChallengeReply(payload);
      boolean hasAppKey;
      if(this.connectionState.getAppAuthenticationPrimaryKey() == null && this.connectionState.getAppAuthenticationSecondaryKey() == null) {
         hasAppKey = false;
      } else {
         hasAppKey = true;
      }

      if(hasAppKey) {
         String key = this.connectionState.getAppAuthenticationPrimaryKey();
         // The primary key is not the last key tried, so a mismatch here is only logged.
         if(this.verifyHash(key, this.challenge, reply, false)) {
            this.connectionState.log("Authenticated with primary key.");
         } else {
            key = this.connectionState.getAppAuthenticationSecondaryKey();
            // Once the primary key fails, both stored keys are cleared whether or not the
            // secondary matches. For example, if both fail, the keys are null, so the retry below
            // sends the transmitter-ID challenge, and the next reply is checked with the
            // transmitter-ID key as the last key.
            this.connectionState.setAppAuthenticationPrimaryKey(null);
            this.connectionState.setAppAuthenticationSecondaryKey(null);
            if(this.verifyHash(key, this.challenge, reply, false)) {
               this.connectionState.log("Authenticated with secondary key.");
            } else {
               key = null;
            }
         }

         if(key != null) {
            // The reply also carries the transmitter's own challenge, which is answered with the
            // same key.
            this.sendHashFromDisplay(gatt, key, reply.getChallenge());
         } else {
            this.connectionState.addWarning("Failed authentication with app keys.");
            // This sends a fresh nonce; the next reply takes the transmitter-ID branch, which
            // disconnects on failure instead of retrying.
            this.sendChallenge(gatt);
         }
      } else {
         // Without app keys the key is built from the transmitter ID
         String key = "00" + this.connectionState.getTransmitterId() + "00" + this.connectionState.getTransmitterId();
         // The transmitter-ID key is the only candidate, so verifyHash marks a mismatch as the
         // session failure before the warning and the disconnect.
         if(!this.verifyHash(key, this.challenge, reply, true)) {
            this.connectionState.addWarning("Failed authentication with Tx ID.");
            gatt.disconnect();
         } else {
            this.connectionState.log("Authenticated with transmitter ID.");
            this.sendHashFromDisplay(gatt, key, reply.getChallenge());
         }
      }
   }

   void onAuthenticationStatus(GattController gatt, byte[] payload) {
      // Success sets AuthenticationEnd, which makes isComplete true; any other status records the
      // payload in hex and disconnects.
      if((new AuthenticationResponse(payload)).isAuthenticationSuccessful()) {
         this.connectionState.setConnectStep(ConnectStep.AuthenticationEnd);
      } else {
         this.connectionState.setFailure("Authentication was not successful: " + HexUtils.toHexWithLength(payload));
         gatt.disconnect();
      }
   }
}
