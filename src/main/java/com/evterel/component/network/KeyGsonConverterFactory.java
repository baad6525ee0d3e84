/*
 * Retrofit asks this factory for both directions. Response bodies go through
 * KeyGsonResponseBodyConverter with a Gson adapter for the declared return type. Request bodies
 * are delegated to the stock GsonConverterFactory.
 */
package com.evterel.component.network;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Reads responses with KeyGsonResponseBodyConverter (plain or encrypted JSON) and writes request
 * bodies as Gson JSON.
 */
public class KeyGsonConverterFactory extends Converter.Factory {

    /**
     * One instance is shared by the response adapters and the request factory, so both directions
     * use the same Gson configuration.
     */
    private final Gson gson;
    private final GsonConverterFactory requestFactory;

    public static KeyGsonConverterFactory create() {
        return new KeyGsonConverterFactory(new Gson());
    }

    private KeyGsonConverterFactory(Gson gson) {
        this.gson = gson;
        this.requestFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                            Retrofit retrofit) {
        // TypeToken keeps generic arguments, so a type such as EmResult2 of a list gets an adapter
        // for the full type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new KeyGsonResponseBodyConverter<>(gson, adapter);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies get no key handling here; they are written as plain Gson JSON.
        return requestFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
