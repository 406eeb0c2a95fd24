package com.lorbero.weblib.retrofit.converter;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Decodes JSON response bodies into the response beans with the given Gson (utils.RetrofitUtils
 * passes its lenient int adapter this way). ResponseBody results never reach it: Retrofit's
 * built-in converters come first. No service sends a @Body, so only responses are handled.
 */
public class DecodeConverterFactory extends Converter.Factory {

    private final GsonConverterFactory gsonConverterFactory;

    public static DecodeConverterFactory create() {
        return create(new Gson());
    }

    public static DecodeConverterFactory create(Gson gson) {
        return new DecodeConverterFactory(gson);
    }

    private DecodeConverterFactory(Gson gson) {
        gsonConverterFactory = GsonConverterFactory.create(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return gsonConverterFactory.responseBodyConverter(type, annotations, retrofit);
    }
}
