/*
 * Builds the Gson used by both Retrofit setups to read and write JSON. Boxed and primitive int,
 * double and long go through lenient deserializers that turn an empty or "null" string into zero.
 * Every type is also wrapped by NullableTypeAdapterFactory, which on a read failure returns null
 * or a fresh instance, and on a write failure writes null, so one bad field does not fail the
 * whole reply. Dates use the yyyy-MM-dd HH:mm:ss pattern.
 */
package educate.dosmono.common.httprequest.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.TreeTypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Gson工厂类,
 */
public class GsonFactory2 {

    /**
     * Set on the first getGson call and reused afterwards.
     */
    private static Gson gson = null;

    /**
     * Checks again inside the class lock so callers that raced past the first check don't each
     * build one.
     */
    static public Gson getGson() {
        if (gson == null)
            synchronized (GsonFactory2.class) {
                if (gson == null)
                    gson = createGson();
            }
        return gson;
    }

    /**
     * Each call returns a new Gson; only getGson keeps one.
     */
    static public Gson createGson() {
        return new GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")//时间转化为特定格式
                .registerTypeAdapter(Integer.class, new IntegerAdapter())
                .registerTypeAdapter(int.class, new IntegerAdapter())
                .registerTypeAdapter(Double.class, new DoubleAdapter())
                .registerTypeAdapter(double.class, new DoubleAdapter())
                .registerTypeAdapter(Long.class, new LongAdapter())
                .registerTypeAdapter(long.class, new LongAdapter())
                .registerTypeAdapterFactory(new NullableTypeAdapterFactory())
                .create();
    }

    /**
     * 对类型进行null检测
     */
    public static class NullableTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise
            // use, such as the one built from IntegerAdapter for Integer, so the wrapper adds only
            // error handling around it.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);

            // Returned for every type, so nested fields and whole reply objects are covered as
            // well as numbers.
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter writer, T value) throws IOException {
                    try {
                        delegate.write(writer, value);
                    } catch (Exception e) {
                        // If the delegate throws while writing, null is written in place of the
                        // value.
                        delegate.write(writer, null);
                    }
                }

                @Override
                public T read(JsonReader reader) throws IOException {
                    try {
                        return delegate.read(reader);
                    } catch (IOException e) {
                        // On a reader or state error the current value is skipped so parsing can
                        // continue with the next one, and null is returned.
                        reader.skipValue();
                    } catch (IllegalStateException e) {
                        reader.skipValue();
                    } catch (JsonSyntaxException exception) {// 捕获解析错误
                        // Only the JsonDeserializer adapters have read the whole value already.
                        if (!(delegate instanceof TreeTypeAdapter))
                            reader.skipValue();
                        try {
                            // Only a plain Class can be instantiated, so a generic type such as
                            // List<Foo> gets null. newInstance needs a no-arg constructor, so
                            // Integer.class fails here, prints the error and also yields null.
                            if (typeToken.getType() instanceof Class)
                                return ((Class<T>) typeToken.getType()).newInstance();
                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }
                    }
                    // Trace: an Integer field holding "abc" fails getAsInt in IntegerAdapter,
                    // becomes a JsonSyntaxException, is caught above without skipping, fails
                    // newInstance, and ends as null.
                    return null;
                }
            };
        }
    }

    /**
     * int deserialize network null and ""  to 0
     */
    public static class IntegerAdapter implements JsonDeserializer
            , JsonSerializer {
        @Override
        public Object deserialize(JsonElement json,
                                  Type type,
                                  JsonDeserializationContext context)
                throws JsonParseException {
            // Both the boxed and the primitive int registrations come here.
            return readInteger(json, type, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return writeInteger((Integer) src, typeOfSrc, context);
        }

        public Integer readInteger(JsonElement jsonObject,
                                   Type type,
                                   JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {

            try {
                // If getAsString itself throws, the error is ignored and getAsInt below decides
                // the outcome.
                if (jsonObject.getAsString().equals("") || jsonObject.getAsString().equals("null")) {  //定义为int类型,如果后台返回""或者null,则返回0
                    return 0;
                }

            } catch (Exception ignore) {

            }

            try {
                // "42" or 42 gives 42; "abc", or "3000000000" which is too big for int, throws
                // NumberFormatException and becomes a JsonSyntaxException that the nullable
                // factory catches.
                return (jsonObject.getAsInt());
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public JsonElement writeInteger(Integer src,
                                        Type typeOfSrc,
                                        JsonSerializationContext context) {
            // Written as a JSON number.
            return new JsonPrimitive(src);
        }

    }

    /**
     * double deserialize network null and ""  to 0
     */
    public static class DoubleAdapter implements JsonDeserializer
            , JsonSerializer {
        @Override
        public Object deserialize(JsonElement json,
                                  Type type,
                                  JsonDeserializationContext context)
                throws JsonParseException {
            // Same rules as IntegerAdapter, returning 0.0 for "" or "null".
            return readDouble(json, type, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return writeDouble((Double) src, typeOfSrc, context);
        }

        public Double readDouble(JsonElement jsonObject,
                                 Type type,
                                 JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {

            try {
                if (jsonObject.getAsString().equals("") || jsonObject.getAsString().equals("null")) {  //定义为double类型,如果后台返回""或者null,则返回0.00
                    return 0.00;
                }

            } catch (Exception ignore) {

            }

            try {
                // "2.5" gives 2.5; text that Double.parseDouble rejects becomes a
                // JsonSyntaxException.
                return (jsonObject.getAsDouble());
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public JsonElement writeDouble(Double src,
                                       Type typeOfSrc,
                                       JsonSerializationContext context) {
            // Written as a JSON number.
            return new JsonPrimitive(src);
        }

    }

    /**
     * long deserialize network null and ""  to 0
     */
    public static class LongAdapter implements JsonDeserializer
            , JsonSerializer {
        @Override
        public Object deserialize(JsonElement json,
                                  Type type,
                                  JsonDeserializationContext context)
                throws JsonParseException {
            // Same rules again, returning 0L for "" or "null".
            return readLong(json, type, context);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
            return writeLong((Long) src, typeOfSrc, context);
        }

        public Long readLong(JsonElement jsonObject,
                             Type type,
                             JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {

            try {
                if (jsonObject.getAsString().equals("") || jsonObject.getAsString().equals("null")) {  //定义为long类型,如果后台返回""或者null,则返回0
                    return 0L;
                }

            } catch (Exception ignore) {

            }

            try {
                // "3000000000" fits in a long and gives 3000000000, unlike in IntegerAdapter;
                // "1.5" as a string is rejected by Long.parseLong and becomes a
                // JsonSyntaxException.
                return (jsonObject.getAsLong());
            } catch (NumberFormatException e) {
                throw new JsonSyntaxException(e);
            }
        }

        public JsonElement writeLong(Long src,
                                     Type typeOfSrc,
                                     JsonSerializationContext context) {
            // Written as a JSON number.
            return new JsonPrimitive(src);
        }

    }
}
