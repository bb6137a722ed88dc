/*
 * Base for the two ASM message envelopes, request and response, which it turns to and from JSON
 * through one Gson instance per object. Each instance holds a sub-datatype string. The constructor
 * registers two private inner adaptors, and because they are inner classes they read that same
 * string when they run. On the way in, an adaptor copies the fixed envelope fields, then looks up
 * the sub-datatype in a static table to choose the concrete class for the variable payload:
 * GetInfoOut, RegisterOut, AuthenticateOut or GetRegistrationOut for responses, and RegisterIn,
 * AuthenticateIn or DeregisterIn for requests. On the way out, the same table picks the type the
 * payload is written as, so an object needs the right sub-datatype before getMessage or setMessage
 * is called.
 */
package com.priretec.onepass.fido.client.asm.protocol;

import com.priretec.onepass.common.CustomDataBuilder;
import com.priretec.onepass.fido.client.com.UAFAPI;
import com.priretec.onepass.fido.uaf.metadata.PatternAccuracyDescriptor;
import com.priretec.onepass.fido.uaf.protocol.DisplayPNGCharacteristicsDescriptors;
import com.priretec.onepass.fido.uaf.protocol.Extension;
import com.priretec.onepass.fido.uaf.protocol.Version;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.priretec.onepass.ResponseManager;

import java.lang.reflect.Type;
import java.util.Hashtable;

public abstract class ASMObject implements UAFAPI {
	/**
	 * Built per instance in the constructor; subclasses call toJson and fromJson on it, so their
	 * envelope goes through the adaptors below.
	 */
	protected Gson gson = null;
	/**
	 * Key into restable or reqtable that decides the payload class; set only by the constructor.
	 */
	String subDatatype = null;
	
	
	public ASMObject(String subDatatype){
		if (gson==null)
			gson = new GsonBuilder().registerTypeAdapter(ASMResponse.class, new ASMResponseAdaptor()).registerTypeAdapter(ASMRequest.class, new ASMRequestAdaptor()).create();
		this.subDatatype=subDatatype;
	}
	
	/**
	 * Maps the response envelope: an integer status, an optional payload whose class comes from
	 * restable, and an optional extension array.
	 */
	private class ASMResponseAdaptor implements JsonSerializer<ASMResponse>, JsonDeserializer<ASMResponse> {
		/**
		 * Shared by all instances and filled once by the static block; lookups use the enclosing
		 * object's subDatatype as the key.
		 */
		private static Hashtable<String,Class> restable = new Hashtable<String, Class>(); 
		static {
			restable.put(ResponseManager.decodeXor(""), GetInfoOut.class);
			restable.put(DisplayPNGCharacteristicsDescriptors.xorDecode(""), RegisterOut.class);
			restable.put(ResponseManager.decodeXor(""), AuthenticateOut.class);
			restable.put(DisplayPNGCharacteristicsDescriptors.xorDecode(""), GetRegistrationOut.class);
		}

		@Override
		public ASMResponse deserialize(JsonElement json, Type arg1, JsonDeserializationContext context) {
			// The new response gets this object's subDatatype, so a later serialize of it picks
			// the same payload class.
			ASMResponse ret = new ASMResponse(subDatatype);

			JsonElement tmp = json.getAsJsonObject().get(ResponseManager.decodeXor(""));
			// The status field is read without a null check, so JSON lacking it fails here rather
			// than defaulting to zero.
			ret.setStatusCode( tmp.getAsInt() );
			
			tmp = json.getAsJsonObject().get(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
			// A payload is accepted only when subDatatype has an entry in restable; with an
			// unknown subDatatype a JSON payload raises JsonParseException, while JSON without a
			// payload still parses.
			if( tmp!=null ) {
				Class c = (Class)restable.get(subDatatype);
				if( c!=null ) {
					ret.setResponseData(context.deserialize(tmp,c));
				} else throw new JsonParseException(ResponseManager.decodeXor(""));
			}
			
			JsonElement extensions = json.getAsJsonObject().get(DisplayPNGCharacteristicsDescriptors.xorDecode(""));
			if (extensions != null) {
				ret.setExts(context.deserialize(extensions, Extension[].class));
			}
			return ret;
		}

		@Override
		public JsonElement serialize(ASMResponse src, Type arg1, JsonSerializationContext context) {
			JsonObject ret = new JsonObject();
			ret.addProperty(DisplayPNGCharacteristicsDescriptors.xorDecode(""), src.getStatusCode());
			
			Object o = src.getResponseData();
			if( o!=null ) {
				// The declared type comes from restable, so Gson writes the payload's fields for
				// that class.
				ret.add(ResponseManager.decodeXor(""),context.serialize(o, restable.get(subDatatype)));
			}
			
			Extension[] extensionList = src.getExts();
			if (extensionList != null) {
				ret.add(DisplayPNGCharacteristicsDescriptors.xorDecode(""), context.serialize(extensionList));
			}
			return ret;
		}
		
	}	
	
	/**
	 * Same scheme for the request envelope: the request type as the Request enum, an optional ASM
	 * version, an optional authenticator index, optional args typed through reqtable, and optional
	 * extensions.
	 */
	private class ASMRequestAdaptor implements JsonSerializer<ASMRequest>, JsonDeserializer<ASMRequest> {
		private static Hashtable<String,Class> reqtable = new Hashtable<String, Class>();
		
		static {
			reqtable.put(PatternAccuracyDescriptor.decodeXor(""), RegisterIn.class);
			reqtable.put(CustomDataBuilder.decode(""), AuthenticateIn.class);
			reqtable.put(PatternAccuracyDescriptor.decodeXor(""), DeregisterIn.class);
		}
		
		@Override
		public ASMRequest deserialize(JsonElement json, Type arg1, JsonDeserializationContext context) {
			ASMRequest ret = new ASMRequest(subDatatype);
			
			JsonElement tmp = json.getAsJsonObject().get(PatternAccuracyDescriptor.decodeXor(""));
			// Unlike the later fields, this one is read without a null check.
			ret.setRequestType(context.deserialize(tmp, Request.class));

			tmp = json.getAsJsonObject().get(CustomDataBuilder.decode(""));
			if( tmp!=null ) {
				ret.setAsmVersion(context.deserialize(tmp, Version.class));
			}

			tmp = json.getAsJsonObject().get(PatternAccuracyDescriptor.decodeXor(""));
			if( tmp!=null ) {
				// getAsShort narrows the JSON number to a 16-bit value to fit the Short field.
				ret.setAuthenticatorIndex(tmp.getAsShort());
			}
	
			tmp = json.getAsJsonObject().get(CustomDataBuilder.decode(""));
			if( tmp!=null ) {
				Class c = (Class)reqtable.get(subDatatype);
				if( c!=null ) {
					ret.setArgs(context.deserialize(tmp,c));
				} else throw new JsonParseException(PatternAccuracyDescriptor.decodeXor(""));
			}										

			JsonElement extensions = json.getAsJsonObject().get(CustomDataBuilder.decode(""));
			if (extensions != null) {
				ret.setExts(context.deserialize(extensions, Extension[].class));
			}
			return ret;
		}

		@Override
		public JsonElement serialize(ASMRequest src, Type arg1, JsonSerializationContext context) {
			JsonObject ret = new JsonObject();
			// The request type and authenticator index are written unconditionally; version, args
			// and extensions are written only when non-null.
			ret.add(CustomDataBuilder.decode(""),context.serialize(src.getRequestType(), Request.class));
			Version v = src.getAsmVersion();
			if( v!=null ) {
				ret.add(PatternAccuracyDescriptor.decodeXor(""), context.serialize(v, Version.class));
			}
			ret.addProperty(CustomDataBuilder.decode(""), src.getAuthenticatorIndex());
			Object o = src.getArgs();
			if( o!=null ) {
				ret.add(PatternAccuracyDescriptor.decodeXor(""),context.serialize(o, reqtable.get(subDatatype)));
			}
			
			Extension[] extensionList = src.getExts();
			if (extensionList != null) {
				ret.add(CustomDataBuilder.decode(""), context.serialize(extensionList));
			}
			return ret;
		}
	}

	
}
