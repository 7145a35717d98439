package d;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * Stand-in for the JSON reader (shrunk name d.b_2) that turns a JSON object into a
 * Map<String, String>, through Gson. Keys keep their order; numbers and booleans come back as
 * their text, and a null input gives null.
 */
public class b_2<T> {

  private static final Type STRING_MAP = new TypeToken<Map<String, String>>() {}.getType();

  public Object a(String json) {
    return new Gson().fromJson(json, STRING_MAP);
  }
}
