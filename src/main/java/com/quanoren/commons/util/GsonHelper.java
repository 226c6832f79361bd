/*
 * Wraps two shared Gson instances that skip members selected by IgnoreExclusion. toJson and
 * fromJson use the compact instance, and toPrettyJson uses the indented one. Each method delegates
 * straight to the matching Gson overload, so null handling and parse exceptions come from Gson
 * itself.
 */
package com.quanoren.commons.util;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonWriter;
import com.quanoren.commons.json.IgnoreExclusion;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/**
 * Utility class for various GSON actions.
 */
public class GsonHelper
{
  /**
   * Compact instance shared by every toJson and fromJson overload. Gson instances are thread-safe,
   * so one copy serves all callers.
   */
  private final static Gson GSON;
  /** A {@link Gson} object configured to output pretty printed results */
  public final static Gson GSON_PRETTY;

  static
  {
    // The standard use excludes members that are tagged for ignore.
    final ExclusionStrategy es = new IgnoreExclusion();
    // Both instances come from one builder. GSON is created before pretty printing and the
    // HTML-escaping change are applied, so it keeps compact output and default escaping.
    final GsonBuilder gb = new GsonBuilder().setExclusionStrategies(es);
    GSON = gb.create();
    // Besides indenting, this instance writes characters such as < and & literally rather than as
    // unicode escapes, unlike the compact form.
    GSON_PRETTY = gb.setPrettyPrinting().disableHtmlEscaping().create();
  }

  public static String toJson(final Object src)
  {
    return GSON.toJson(src);
  }

  /**
   * Passing the class makes Gson serialize by the declared type rather than by the runtime class
   * of src.
   */
  public static String toJson(final Object src, final Class<?> classOfT)
  {
    return GSON.toJson(src, classOfT);
  }

  public static void toJson(final Object src, final Appendable writer)
  {
    GSON.toJson(src, writer);
  }

  /**
   * The Type overloads carry generic parameters, such as a List of some element type, that a Class
   * cannot express.
   */
  public static void toJson(final Object src, final Type typeOfClass, final JsonWriter writer)
  {
    GSON.toJson(src, typeOfClass, writer);
  }

  public static String toPrettyJson(final Object src)
  {
    return GSON_PRETTY.toJson(src);
  }

  public static String toPrettyJson(final Object src, final Class<?> classOfT)
  {
    return GSON_PRETTY.toJson(src, classOfT);
  }

  public static void toPrettyJson(final Object src, final Appendable writer)
  {
    GSON_PRETTY.toJson(src, writer);
  }

  public static void toPrettyJson(final Object src, final Type typeOfClass, final JsonWriter writer)
  {
    GSON_PRETTY.toJson(src, typeOfClass, writer);
  }

  public static <T> T fromJson(final String json, final Class<T> classOfT)
  {
    return GSON.fromJson(json, classOfT);
  }

  public static <T> T fromJson(final String json, final Type typeOfClass)
  {
    return GSON.fromJson(json, typeOfClass);
  }

  /**
   * The reader wrapping the stream is not closed here, so closing the stream stays with the
   * caller.
   */
  public static <T> T fromJson(final InputStream json, final Type typeOfClass)
  {
    // Reads the stream as UTF-8.
    return fromJson(new InputStreamReader(json, StandardCharsets.UTF_8), typeOfClass);
  }

  public static <T> T fromJson(final Reader json, final Class<T> classOfT)
  {
    return GSON.fromJson(json, classOfT);
  }

  public static <T> T fromJson(final Reader json, final Type typeOfClass)
  {
    return GSON.fromJson(json, typeOfClass);
  }

  /**
   * Maps an already parsed JSON tree, which avoids parsing the text a second time.
   */
  public static <T> T fromJson(final JsonElement json, final Type typeOfClass)
  {
    return GSON.fromJson(json, typeOfClass);
  }
}
