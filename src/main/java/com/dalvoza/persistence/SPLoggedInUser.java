package com.dalvoza.persistence;

import android.content.SharedPreferences;

import com.dalvoza.bizobj.User;
import com.dalvoza.common.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class SPLoggedInUser implements ILoggedInUser {
	
	//fields
	private SharedPreferences m_SharedPreferences;

	//ctor
	public SPLoggedInUser(SharedPreferences sharedPrefs){
		m_SharedPreferences = sharedPrefs;
		
	}
	
	
	private char[] getKeySecret() {
		
		return "KEY_SECRET_PLACEHOLDER".toCharArray();
		
	}
	
	@Override
	public void setLoggedInUser(User user) {
		
		// background - SharedPreferences is backed by plain text xml, thus insecure;
		// writing encrypted bytes of the serialized User prevents anyone with obvious access
		// h/w from simply sucking plain text credentials out of a xml file
		
		// clear and commit saved user on set
		SharedPreferences.Editor sp = m_SharedPreferences.edit();
		sp.clear();
		
		try {
			
			// serialize
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(user);
	        
	        // generate key
			PBEKeySpec pbeKeySpec = new PBEKeySpec(getKeySecret());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");;
            SecretKey key = keyFactory.generateSecret(pbeKeySpec);
            
            // encrypt
            Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
            byte[] salt = new byte[256];
            (new SecureRandom()).nextBytes(salt);
            PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
            c.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
            byte[] ciphertext = c.doFinal(baos.toByteArray());
            
            // store
            sp.putString("User", Base64.encodeToString(ciphertext, 0));
            sp.putString("Salt", Base64.encodeToString(salt, 0));
            
            oos.close();
            
		}
		
	    // if any exception occurred, make sure there are no secure credentials stored
		
		// clear saved user on invalid block size
		catch (IllegalBlockSizeException e) {
			sp.clear();
		}

		catch (Exception e) {
			e.printStackTrace();
			sp.clear();
		}
        
        // commit
        sp.commit();

		
	}

	@Override
	public User getLoggedInUser() {
		
		User user = null;
        
		try {
			
			// generate key
			PBEKeySpec pbeKeySpec = new PBEKeySpec(getKeySecret());
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
	        SecretKey key = keyFactory.generateSecret(pbeKeySpec);
	        
	        // decrypt
	        Cipher c = Cipher.getInstance("PBEWithMD5AndDES");
	        byte[] salt = Base64.decode(m_SharedPreferences.getString("Salt", ""), 0);
	        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, 20);
	        c.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
	        String plainText = m_SharedPreferences.getString("User", "");
	        byte[] ciphertext = Base64.decode(plainText, 0);
	        ByteArrayInputStream bais = new ByteArrayInputStream(c.doFinal(ciphertext));
            
	        // deserialize
            ObjectInputStream ois = new ObjectInputStream(bais);
            
            // cast user
            user = (User)ois.readObject();
            
            ois.close();

		
		}
		
		// if any exception occurred, the best thing to do is to ignore, and make sure user is set to null by returning null
	    
		// return null user on invalid block size
		catch (IllegalBlockSizeException e) {
			user = null;
		}
		
		catch (Exception e) {
			e.printStackTrace();
			user = null;
		}

        return user;
	
	}

}
