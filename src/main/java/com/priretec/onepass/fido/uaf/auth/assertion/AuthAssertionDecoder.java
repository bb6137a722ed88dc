/*
 * Parses a TLV-encoded authentication assertion into an AuthAssertion, where each element is a
 * 2-byte tag, a 2-byte length and that many value bytes. decode checks the outer 15874 tag, then
 * walks its value with decodeElement. decodeElement dispatches by tag to a field decoder or to a
 * group decoder, and each group decoder loops decodeElement over its own value, passing its tag
 * down as the parent. Field decoders check which parent they appear under, reject repeats through
 * the shared tagTable flags and store values on the assertion. After the walk, checkRequiredTags
 * and an authentication-mode check decide whether the result is returned.
 */
package com.priretec.onepass.fido.uaf.auth.assertion;

import com.priretec.onepass.fido.client.process.UAFProcessor;
import com.priretec.onepass.fido.uaf.application.UAFDefine;
import com.priretec.onepass.fido.uaf.auth.common.AuthException;
import com.priretec.onepass.fido.uaf.auth.common.Tags;
import com.priretec.onepass.fido.uaf.util.TLVHelper;

import java.util.Hashtable;

/**
 * Instances can be reused, because each decode call rebuilds tagTable before walking the input;
 * the table's state belongs to one decode call at a time.
 */
public class AuthAssertionDecoder
{
  /**
   * Seen-flags keyed by tag: a decoder throws if its flag is already true and sets it once the
   * element is decoded, and checkRequiredTags reads the flags at the end.
   */
  private Hashtable<Short, Boolean> tagTable;

  /**
   * Accepted only directly under the top-level 15874 element, so this field sits beside the 15876
   * group rather than inside it. Any value length is stored through setSignature, and the method
   * returns the value length plus the 4-byte header.
   */
  private int decodeRawField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
    int k=0;
    if (((Boolean)tagTable.get(Short.valueOf((short)11782))).booleanValue())
    {
      throw new AuthException(UAFProcessor.h(""));
    }
    if (paramShort != 15874)
    {
      throw new AuthException(UAFDefine.h(""));
    }
    
    int i=readFieldLength(paramArray, paramInt);
    paramAuthAssertion.setSignature(TLVHelper.readBytes(paramArray, paramInt + 4, i));
    k=i+4;
    
    tagTable.put(Short.valueOf((short)11782), Boolean.valueOf(true));
  
    return k;
  }  
   
  /**
   * Requires parent 15876 and a value of exactly 9 bytes, stored whole through setAAID; a valid
   * element therefore always returns 13.
   */
  private int decodeCounterField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
    int k=0;
    if (((Boolean)tagTable.get(Short.valueOf((short)11787))).booleanValue())
    {
      throw new AuthException(UAFDefine.h(""));
    }
  	if (paramShort != 15876)
  	{
  		throw new AuthException(UAFProcessor.h(""));
  	}
  
  	int i = readFieldLength(paramArray, paramInt);
  	if (i != 9)
  	{
  		throw new AuthException(UAFDefine.h(""));
  	}
  	
    paramAuthAssertion.setAAID(TLVHelper.readBytes(paramArray, paramInt + 4, i));
  	k=i+4;
  	
  	tagTable.put(Short.valueOf((short)11787), Boolean.valueOf(true));
  
  	return k;
  }
  
  /**
   * The value must be exactly 5 bytes: a short at value offset 0, a mode byte at 2 and a short at
   * 3. decode later reads the mode back to decide whether a TrContentHash is forbidden or
   * required, and a valid element returns 9.
   */
  private int decodeVersionField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
	int k=0;
	int j;
	if (((Boolean)tagTable.get(Short.valueOf((short)11790))).booleanValue())
	{
	  throw new AuthException(UAFDefine.h(""));
	}
	
	if (paramShort != 15876)
	{
		throw new AuthException(UAFProcessor.h(""));
	}  	
	int i = readFieldLength(paramArray, paramInt);
	if (i != 5)
	{
		throw new AuthException(UAFDefine.h(""));
	}
		
	j = paramInt+4;
	paramAuthAssertion.setAuthenticatorVersion(Short.valueOf(TLVHelper.readShort(paramArray, j)));
	paramAuthAssertion.setAuthenticationMode(Byte.valueOf(paramArray[j+2]));
	paramAuthAssertion.setSignatureAlgAndEncoding(Short.valueOf(TLVHelper.readShort(paramArray, j+3)));
	
	tagTable.put(Short.valueOf((short)11790), Boolean.valueOf(true));
	
	k=i+4;
	
	return k;
  }  
  
  /**
   * Checks no parent itself; children are decoded with 11796 as their parent, so a field decoder
   * that demands parent 15874, 15876 or 4516 throws for a child placed here.
   */
  private int decodeGroup(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException  
  {
  	int k=0;
  	if (((Boolean)tagTable.get(Short.valueOf((short)11796))).booleanValue())
    {
      throw new AuthException(UAFDefine.h(""));
    }
  	
  	int i = readFieldLength(paramArray, paramInt);
    int n=paramInt+4;
    int m;
    // Each decodeElement call returns at least 4 (a non-negative length plus the header), so n
    // always advances and the loop ends once the children's sizes reach or pass the declared
    // length i.
    do{
    	m = decodeElement(paramAuthAssertion, paramArray, n, (short)11796);
    	k += m;
    	n += m;
    } while (k<i);
    
    // Children that run past the declared length push k above i and throw: length 10 with children
    // of 8 and 6 bytes gives 14. An exact fit passes.
    if (k!=i)
    {
		throw new AuthException(UAFProcessor.h(""));	
    }

    tagTable.put(Short.valueOf((short)11796), Boolean.valueOf(true));

    // Adds this element's own header so the caller advances past the whole element.
    k += 4;
    
    return k;
  }    

  /**
   * Requires parent 15876; any value length is stored through setAuthnrNonce.
   */
  private int decodeKeyIdField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
    int k=0;
    if (((Boolean)tagTable.get(Short.valueOf((short)11791))).booleanValue())
    {
      throw new AuthException(UAFDefine.h(""));
    }
    
    if (paramShort != 15876)
    {
		throw new AuthException(UAFProcessor.h(""));
    } 	
  	int i = readFieldLength(paramArray, paramInt);
  	paramAuthAssertion.setAuthnrNonce(TLVHelper.readBytes(paramArray, paramInt + 4, i));

  	k=i+4;
    
    tagTable.put(Short.valueOf((short)11791), Boolean.valueOf(true));
    
    return k;
  }  
   
  /**
   * Requires parent 15876 and exactly 4 value bytes, read as an int into setSignCounter; a valid
   * element returns 8.
   */
  private int decodeIntField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
    int k=0;
    if (((Boolean)tagTable.get(Short.valueOf((short)11789))).booleanValue())
    {
      throw new AuthException(UAFProcessor.h(""));
    }
  	if (paramShort != 15876)
  	{
  		throw new AuthException(UAFDefine.h(""));
  	}
  	int i = readFieldLength(paramArray, paramInt);
  	if (i != 4)
  	{
  		throw new AuthException(UAFProcessor.h(""));
  	}
  	
  	paramAuthAssertion.setSignCounter(Integer.valueOf(TLVHelper.readIntAt(paramArray, paramInt + 4)));
  	k=i+4;
  	
  	tagTable.put(Short.valueOf((short)11789), Boolean.valueOf(true));
    
  	return k;
  }  
   
  /**
   * Same child loop as the other groups, with 4516 as the parent; it is the only parent under
   * which decodeOnceField accepts tag 421.
   */
  private int decodeContainer(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
  	int k=0;
  	if (((Boolean)tagTable.get(Short.valueOf((short)4516))).booleanValue())
    {
      throw new AuthException(UAFProcessor.h(""));
    }
  	
  	int i = readFieldLength(paramArray, paramInt);
    int n=paramInt+4;
    int m;
    do{
    	m = decodeElement(paramAuthAssertion, paramArray, n, (short)4516);
   		k += m;
   		n += m;
  	} while (k<i);
    
    if (k!=i)
    {
		throw new AuthException(UAFDefine.h(""));	
    }

    tagTable.put(Short.valueOf((short)4516), Boolean.valueOf(true));
    
    k += 4;
    
    return k;
  }  

  /**
   * Reads the tag at paramInt and forwards the parent tag paramShort unchanged; the field decoders
   * check it. The return value is the whole element's size including its header, which every
   * caller adds to its running offset.
   */
  private int decodeElement(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
	    throws AuthException  
	{
	  short i=TLVHelper.readShortOffset(paramArray, paramInt);
	  	
	  if (!Tags.isComposite(i))
	  {
	    // Tags 420 and 11795 are consumed without storing anything, after readFieldLength has
	    // checked their bounds.
	    if (i==420)
	    {
	      return readFieldLength(paramArray, paramInt) + 4;
	    }
	    if (i==421)
	    {
	      return decodeOnceField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11782)
	    {
	      return decodeRawField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11795)
	    {
	      return readFieldLength(paramArray, paramInt) + 4;
	    }
	    if (i==11796)
	    {
	      return decodeGroup(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11785)
	    {
	      return decodeDataField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11786)
	    {
	      return decodeBlob(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11787)
	    {
	      return decodeCounterField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11789)
	    {
	      return decodeIntField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11790)
	    {
	      return decodeVersionField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11791)
	    {
	      return decodeKeyIdField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    if (i==11792)
	    {
	      return decodeValueField(paramAuthAssertion, paramArray, paramInt, paramShort);
	    }
	    // Any other non-composite tag goes to skipUnknownTag, which throws or skips depending on
	    // Tags.isCritical.
	    return skipUnknownTag(i, readFieldLength(paramArray, paramInt));
	  }

	  // Tags reported as composite are matched here; 15876 becomes the main signed group.
	  if(i==4516)
	  {
	    return decodeContainer(paramAuthAssertion, paramArray, paramInt, paramShort);
	  }
	  if (i==15876)
	  {
	    return decodeRootGroup(paramAuthAssertion, paramArray, paramInt, paramShort);
	  }
	  // Tag 15889 is rejected under any parent.
	  if (i==15889)
	  {
		throw new AuthException(UAFProcessor.h(""));   
	  }
	  if (i==15890)
	  {
	    return decodeNestedGroup(paramAuthAssertion, paramArray, paramInt, paramShort);
	  }
      return skipUnknownTag(i, readFieldLength(paramArray, paramInt));
	}  
 
  /**
   * Requires parent 15876; any value length is stored through setFinalChallenge.
   */
  private int decodeBlob(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
	    throws AuthException
	  {
	     int k=0;
	     if (((Boolean)tagTable.get(Short.valueOf((short)11786))).booleanValue())
	      {
	        throw new AuthException(UAFDefine.h(""));
	      }
	     if (paramShort != 15876)
	      {
	        throw new AuthException(UAFProcessor.h(""));
	      }
	     int i = readFieldLength(paramArray, paramInt);
	      
	     paramAuthAssertion.setFinalChallenge(TLVHelper.readBytes(paramArray, paramInt + 4, i));
	     k=i+4;
	   
	     tagTable.put(Short.valueOf((short)11786), Boolean.valueOf(true));
	     return k;
	   
	  }
	   
  
  /**
   * Eight flags must be set after the walk; 11792, 15890, 11796, 4516 and 421 may be absent.
   */
  private void checkRequiredTags()
	    throws AuthException
	  {
	    if (!((Boolean)tagTable.get(Short.valueOf((short)15876))).booleanValue())
	    {
	      throw new AuthException(UAFDefine.h(""));
	    }
	    
	    if (!((Boolean)tagTable.get(Short.valueOf((short)11787))).booleanValue())
	    {
	      throw new AuthException(UAFProcessor.h(""));
	    }
	    
	    if (!((Boolean)tagTable.get(Short.valueOf((short)11790))).booleanValue())
	    {
	      throw new AuthException(UAFDefine.h(""));
	    }
	    
	    if (!((Boolean)tagTable.get(Short.valueOf((short)11791))).booleanValue())
	    {
	      throw new AuthException(UAFProcessor.h(""));
	    }
	    
	    if (!((Boolean)tagTable.get(Short.valueOf((short)11786))).booleanValue())
	    {
	      throw new AuthException(UAFDefine.h(""));
	    }
	    
	    if (!((Boolean)tagTable.get(Short.valueOf((short)11785))).booleanValue())
	    {
	      throw new AuthException(UAFProcessor.h(""));
	    }
	    
	    if (!((Boolean)tagTable.get(Short.valueOf((short)11789))).booleanValue())
	    {
	      throw new AuthException(UAFDefine.h(""));
	    }
	    
	    if (!((Boolean)tagTable.get(Short.valueOf((short)11782))).booleanValue())
	    {
	      throw new AuthException(UAFProcessor.h(""));	// signature 
	    }
	  }  

    /**
     * Checks no parent; its children are decoded with 15890 as their parent, under the same
     * length-sum rule as the other groups.
     */
    private int decodeNestedGroup(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
	    throws AuthException  
	  {
	  	int k=0;
	  	
	    if (((Boolean)tagTable.get(Short.valueOf((short)15890))).booleanValue())
	    {
	      throw new AuthException(UAFProcessor.h(""));
	    }
	  	
	  	int i = readFieldLength(paramArray, paramInt);
	    int n=paramInt + 4; 
	    
	    int m;
	    do{
	    	m = decodeElement(paramAuthAssertion, paramArray, n, (short)15890);
	    	k += m;
	    	n += m;
	    } while (k<i);
	    
	    if (k!=i)
	    {
			throw new AuthException(UAFDefine.h(""));	
	    }
	    
	    tagTable.put(Short.valueOf((short)15890), Boolean.valueOf(true));
	    
	    k += 4;
	    
	    return k;
  }    
    
  // Only the first occurrence is stored; later ones are skipped
  private int decodeOnceField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {  
   	int k=0;
   
   	// Valid only inside a 4516 container. A repeat is not an error here, but its bounds are still
   	// checked and its size is returned so the parent loop steps over it.
   	if(paramShort != (short)4516)
   	{
		throw new AuthException(UAFProcessor.h(""));
   	}
   	
   	byte []tmp;
   	int i = readFieldLength(paramArray, paramInt);
   	tmp=TLVHelper.readBytes(paramArray, paramInt+4, i);
   	if(!(tagTable.get(Short.valueOf((short)421))).booleanValue())   	
	{
		paramAuthAssertion.setBioId(tmp);
    	tagTable.put(Short.valueOf((short)421), Boolean.valueOf(true));
	}
  	k=i+4;
  	return k;
  }  
   
  /**
   * Requires parent 15876; any value length is stored through setKeyId.
   */
  private int decodeDataField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
    int k = 0;
    if (((Boolean)tagTable.get(Short.valueOf((short)11785))).booleanValue())
    {
      throw new AuthException(UAFProcessor.h(""));
    }
    if (paramShort != 15876)
    {
      throw new AuthException(UAFDefine.h(""));
    }
  	int i = readFieldLength(paramArray, paramInt);
    paramAuthAssertion.setKeyId(TLVHelper.readBytes(paramArray, paramInt + 4, i));
    k=i+4;
  
    tagTable.put(Short.valueOf((short)11785), Boolean.valueOf(true));
    return k;
  }
  
  /**
   * Requires parent 15876 and stores the bytes through setTrContentHash. Its flag is not required;
   * instead decode checks whether this value is present against the authentication mode.
   */
  private int decodeValueField(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
    int k=0;
    if (((Boolean)tagTable.get(Short.valueOf((short)11792))).booleanValue())
    {
      throw new AuthException(UAFDefine.h(""));
    }
 	if (paramShort != 15876)
	{
		throw new AuthException(UAFProcessor.h(""));
	}  	
	
	int i = readFieldLength(paramArray, paramInt);
	paramAuthAssertion.setTrContentHash(TLVHelper.readBytes(paramArray, paramInt + 4, i));
	k=i+4;
    
	tagTable.put(Short.valueOf((short)11792), Boolean.valueOf(true));
    
    return k;  
  }

		  
  /**
   * A critical unknown tag throws with its number in the message. Any other unknown tag is skipped
   * by returning its length plus the header, for example length 6 returns 10.
   */
  private int skipUnknownTag(short paramShort1, short paramShort2)
    throws AuthException
  {
    if (Tags.isCritical(paramShort1))
    {
      throw new AuthException(UAFProcessor.h("") + paramShort1 + UAFDefine.h(""));
    }
    return paramShort2 + 4;
  }

  // Reads the length of the element at paramInt and checks that its value lies within the array
  private static short readFieldLength(byte[] paramArray, int paramInt)
    throws AuthException
  {
    short len = TLVHelper.readShortAt(paramArray, paramInt + 2);
    // A short is signed, so a length field above 32767 reads as negative and is rejected, and the
    // long cast keeps the sum from overflowing. For an array of 20 bytes with an element at 10,
    // length 6 gives 20 and passes, while length 7 gives 21 and throws.
    if (len < 0 || (long) paramInt + 4 + len > paramArray.length)
    {
      throw new AuthException(UAFDefine.h(""));
    }
    return len;
  }
  
  /**
   * Every tag that any decoder looks up is seeded false here; a tag left out would make
   * tagTable.get return null and booleanValue throw a NullPointerException. decode therefore calls
   * this before the walk.
   */
  private void initTagTable()
  {
	  tagTable = new Hashtable<Short, Boolean>();
	  tagTable.put(Short.valueOf((short)15876), Boolean.valueOf(false));
	  tagTable.put(Short.valueOf((short)11787), Boolean.valueOf(false));
	  tagTable.put(Short.valueOf((short)11790), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)11791), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)11786), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)11785), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)11792), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)11789), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)11782), Boolean.valueOf(false));
	  tagTable.put(Short.valueOf((short)15890), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)11796), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)4516), Boolean.valueOf(false));  
	  tagTable.put(Short.valueOf((short)421), Boolean.valueOf(false)); 
  }
  
  /**
   * Must sit directly under the top-level 15874 element, and its children are decoded with 15876
   * as their parent, which most field decoders require; a 15876 nested inside itself therefore
   * fails the parent check.
   */
  private int decodeRootGroup(AuthAssertion paramAuthAssertion, byte[] paramArray, int paramInt, short paramShort)
    throws AuthException
  {
  	int k=0;

  	if (((Boolean)tagTable.get(Short.valueOf((short)15876))).booleanValue())
    {
     throw new AuthException(UAFDefine.h(""));
    }

    if(!(paramShort == (short) 15874))
    {
	  	throw new AuthException(UAFProcessor.h(""));
    }
    
  	int i = readFieldLength(paramArray, paramInt);
    int n=paramInt+4;
    int m;
    do{
    	m = decodeElement(paramAuthAssertion, paramArray, n, (short)15876);
    	k += m;
    	n += m;
    } while (k<i);
    
    if (k!=i)
    {
		throw new AuthException(UAFDefine.h(""));	
    }
    
    // The flag is set only after every child has decoded and the lengths matched.
    tagTable.put(Short.valueOf((short)15876), Boolean.valueOf(true));   
    
    k += 4;
    // Keep the whole signed-data element, header included
    paramAuthAssertion.setSignedData(TLVHelper.readBytes(paramArray, paramInt, k));
       
    return k;
  }
    
  /**
   * Returns a fully checked assertion or throws the AuthException unchecked, even though no throws
   * clause is declared.
   */
  public AuthAssertion decode(byte[] paramArray)
  { 
    try
    {
	int i;
	int k;
	short s;
	
    AuthAssertion authAssertion = new AuthAssertion();
    // The outer tag is checked before the table is reset.
    s=TLVHelper.readShortOffset(paramArray, 0);
    if(s != 15874)
    {
        throw new AuthException(UAFDefine.h(""));
    }
    
    initTagTable();
    
    // The top-level walk starts at offset 4, just past the outer header, and passes 15874 as the
    // parent.
    i = readFieldLength(paramArray, 0);
    int n=4;
    int m;
    k = 0;
    
    do{
    	m = decodeElement(authAssertion, paramArray, n, (short)15874);
    	k += m;
    	n += m;
    } while (k<i);
    
    if (k!=i)
    {
		throw new AuthException(UAFProcessor.h(""));	
    }
    
    try
    {
      checkRequiredTags();
    }catch(AuthException e){
    	throw e;
    }
    
    // Mode 1 forbids a TrContentHash and mode 2 requires one; any other mode skips this check.
    if (authAssertion.getAuthenticationMode() == 1)
    {
      if (authAssertion.getTrContentHash() != null)
      {	
        throw new AuthException(UAFDefine.h(""));
      }
    }
    else if ((authAssertion.getAuthenticationMode() == 2) && 
      (authAssertion.getTrContentHash() == null))
    {
        throw new AuthException(UAFProcessor.h(""));
    }
    
    return authAssertion;
    }
    catch (Throwable t)
    {
      // sneakyThrow rethrows the original throwable unchanged, and the throw form satisfies the
      // compiler's need for a terminating statement.
      throw sneakyThrow(t);
    }
  }

  // Rethrows a checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast to T is unchecked and erased at runtime, so a checked exception passes the compiler
    // and the RuntimeException return type is never actually produced.
    throw (T) thrown;
  }
}
