/*
 * Lets Gson read and write enum types through each constant's SerializedName. Any JSON value that
 * matches no name, including null, reads as the constant marked ExperimentalApi. Registering
 * FACTORY with Gson gives one adapter per enum type. Each adapter builds its name maps once, by
 * reflection, in its constructor.
 */
package com.navercorp.nng.android.sdk.api.settings;

import config.ExperimentalApi;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Gson Enum 파싱 처리. 1)Enum 상수는 [SerializedName]을 이용하여 JSON 값에 매핑한다.
 * 2)JSON 이 Enum 에 매핑할 수 없는 값을 가질 경우 [ExperimentalApi]가 붙은 상수를 기본값으로 사용한다.
 */
public final class EnumTypeAdapter<T extends Enum<T>> extends TypeAdapter<T> {
    /**
     * Returning null for types that are not enums lets Gson use other adapters. Enum.class itself
     * is excluded because it has no constants.
     */
    public static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @SuppressWarnings({"rawtypes", "unchecked"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            Class<? super T> rawType = type.getRawType();
            if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
                return null;
            }
            if (!rawType.isEnum()) {
                // A constant with its own body is an anonymous subclass whose class is not an
                // enum, so its superclass holds the constants.
                rawType = rawType.getSuperclass(); // handle anonymous subclasses
            }
            return (TypeAdapter<T>) new EnumTypeAdapter(rawType);
        }
    };

    /**
     * Maps both primary names and alternates to constants, while constantToName keeps only the
     * primary name. Alternates therefore work for reading but never for writing.
     */
    public final Map<String, T> nameToConstant = new HashMap<String, T>();
    public final Map<T, String> constantToName = new HashMap<T, String>();
    /**
     * If several constants are marked ExperimentalApi, the last one in declaration order wins. If
     * none are marked, unmatched values read as null.
     */
    public T defaultValue = null;

    public EnumTypeAdapter(Class<T> classOfT) {
        try {
            for (T constant : classOfT.getEnumConstants()) {
                String name = constant.name();
                // Enum constants are public fields, so getField finds them. A NoSuchFieldException
                // is rethrown as an AssertionError.
                SerializedName annotation = classOfT.getField(name).getAnnotation(SerializedName.class);
                ExperimentalApi experimentalAnnotation = classOfT.getField(name).getAnnotation(ExperimentalApi.class);
                if (annotation != null) {
                    name = annotation.value();
                    for (String alternate : annotation.alternate()) {
                        nameToConstant.put(alternate, constant);
                    }
                }
                
                if(experimentalAnnotation != null){
                    defaultValue = constant;
                }
                // The primary name is put after the alternates, so it wins if a constant lists its
                // own name as an alternate. Across constants, the later put of the same key wins.
                nameToConstant.put(name, constant);
                constantToName.put(constant, name);
            }
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public T read(JsonReader in) throws IOException {
        // The JSON null must be consumed to advance the reader, after which it falls through to
        // defaultValue.
        if(in.peek() == JsonToken.NULL){
            in.nextNull();
        }else{
            String jsonValue = in.nextString();
            if(nameToConstant.containsKey(jsonValue)){
                // For example, a value equal to one constant's SerializedName returns that
                // constant, while "unknown" with no match returns defaultValue.
                return nameToConstant.get(jsonValue);
            }
        }
        return defaultValue;
    }

    @Override
    public void write(JsonWriter out, T value) throws IOException {
        // A null value is written as JSON null. Any other constant is written as its
        // SerializedName value, or as its name() if it has none.
        out.value(value == null ? null : constantToName.get(value));
    }
}
