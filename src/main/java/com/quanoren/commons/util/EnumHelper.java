/*
 * Converts between enum constants and strings, sets and maps. Names are parsed by checkedValueOf,
 * which turns every lookup failure into a checked InvalidEnumException, and csvToEnum applies it
 * to each field split from a comma-separated string. The other methods build a string list, a map
 * covering every constant, and a hash that does not depend on order.
 */
package com.quanoren.commons.util;

import com.google.common.base.Function;
import com.google.common.base.Splitter;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.quanoren.commons.exception.InvalidEnumException;
import com.quanoren.commons.strings.Splitters;

import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EnumHelper
{
  private static final Splitter CSV_SPLITTER = Splitters.csv();

  /**
   * A null name goes through the same catch as an unknown name, so callers see one checked
   * exception for both. Lookup is case-sensitive against the declared constant names.
   */
  public static <E extends Enum<E>> E checkedValueOf(Class<E> enumType, String name) throws InvalidEnumException {
    try {
      if(name == null) throw new IllegalArgumentException();
      return Enum.valueOf(enumType, name);
    } catch(IllegalArgumentException e) {
      throw new InvalidEnumException("Not a valid enum name " + name + " for type " + enumType, e);
    }
  }

  /**
   * Uses toString, which can differ from name() when overridden, so the output may not round-trip
   * through checkedValueOf.
   */
  public static List<String> enumSetToStrings(EnumSet<?> enums)
  {
    List<String> retList = Lists.newArrayListWithCapacity(enums.size());

    for(Enum<?> en : enums)
    {
      retList.add(en.toString());
    }

    return retList;
  }

  /**
   * Duplicate names collapse in the set, and the first invalid field aborts the whole call.
   */
  public static <E extends Enum<E>> EnumSet<E> csvToEnum(Class<E> enumType, String csv) throws InvalidEnumException
  {
    EnumSet<E> set = EnumSet.noneOf(enumType);
    for(String s : CSV_SPLITTER.split(csv))
    {
      set.add(checkedValueOf(enumType, s));
    }

    return set;
  }

  /**
   * Calls valueMethod once per constant in declaration order, so the map holds an entry for every
   * constant, null values included.
   */
  public static <E extends Enum<E>, V> Map<E, V> mapTo(Class<E> enumType, Function<E, V> valueMethod)
  {
    Map<E, V> map = Maps.newEnumMap(enumType);
    for(E key : EnumSet.allOf(enumType))
    {
      V value = valueMethod.apply(key);
      map.put(key, value);
    }

    return map;
  }

  /**
   * Sums getId of each non-null element, so iteration order does not matter (ids 3 and 5 give 8).
   * Overflow wraps as int arithmetic.
   */
  public static int enumHashCode(Set<? extends EnumHashId> values)
  {
    int h = 0;
    for (EnumHashId obj : values)
    {
      if (obj != null)
        h += obj.getId();
    }

    return h;
  }
}
