package io.realm;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.PrimaryKey;

/**
 * Stand-in for the Realm database, kept in memory for the life of the process: one list of
 * records per record class. Writes upsert by the field marked @PrimaryKey. "Async" transactions
 * run at once on the calling thread; their callbacks still fire.
 */
public class Realm {
  private static final Map<Class<?>, List<Object>> STORE = new HashMap<>();
  private Map<Class<?>, List<Object>> before;

  public interface Transaction {
    void execute(Realm realm);

    interface OnSuccess {
      void onSuccess();
    }

    interface OnError {
      void onError(Throwable error);
    }
  }

  /**
   * This does nothing, and getDefaultInstance works without it, whereas Realm throws from
   * getDefaultInstance when init has not been called.
   */
  public static void init(Context context) {
  }

  public static void setDefaultConfiguration(RealmConfiguration configuration) {
  }

  public static Realm getDefaultInstance() {
    return new Realm();
  }

  public RealmAsyncTask executeTransactionAsync(Transaction transaction,
      Transaction.OnSuccess onSuccess, Transaction.OnError onError) {
    beginTransaction();
    try {
      transaction.execute(this);
      commitTransaction();
    } catch (RuntimeException error) {
      cancelTransaction();
      if (onError != null) {
        onError.onError(error);
      }
      return new RealmAsyncTask();
    }
    if (onSuccess != null) {
      onSuccess.onSuccess();
    }
    return new RealmAsyncTask();
  }

  public RealmAsyncTask executeTransactionAsync(Transaction transaction,
      Transaction.OnSuccess onSuccess) {
    return executeTransactionAsync(transaction, onSuccess, null);
  }

  public <E> RealmQuery<E> where(Class<E> recordClass) {
    return new RealmQuery<>(records(recordClass));
  }

  /**
   * No transaction is needed here or in deleteAll, whereas Realm throws IllegalStateException when
   * data is changed outside a transaction.
   */
  public void insertOrUpdate(Collection<?> records) {
    synchronized (STORE) {
      for (Object record : records) {
        List<Object> list = records(record.getClass());
        Object key = primaryKey(record);
        for (int i = 0; i < list.size(); i++) {
          if (key != null && key.equals(primaryKey(list.get(i)))) {
            list.remove(i);
            break;
          }
        }
        list.add(record);
      }
    }
  }

  public void beginTransaction() {
    synchronized (STORE) {
      before = new HashMap<>();
      for (Map.Entry<Class<?>, List<Object>> entry : STORE.entrySet()) {
        before.put(entry.getKey(), new ArrayList<>(entry.getValue()));
      }
    }
  }

  public void cancelTransaction() {
    synchronized (STORE) {
      if (before != null) {
        STORE.clear();
        STORE.putAll(before);
        before = null;
      }
    }
  }

  public void commitTransaction() {
    before = null;
  }

  public void deleteAll() {
    synchronized (STORE) {
      STORE.clear();
    }
  }

  public void close() {
  }

  static List<Object> records(Class<?> recordClass) {
    synchronized (STORE) {
      List<Object> list = STORE.get(recordClass);
      if (list == null) {
        list = new ArrayList<>();
        STORE.put(recordClass, list);
      }
      return list;
    }
  }

  static Object fieldValue(Object record, String name) {
    try {
      Field field = record.getClass().getDeclaredField(name);
      field.setAccessible(true);
      return field.get(record);
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException("No field " + name + " in " + record.getClass(), e);
    }
  }

  private static Object primaryKey(Object record) {
    for (Field field : record.getClass().getDeclaredFields()) {
      if (field.isAnnotationPresent(PrimaryKey.class)) {
        return fieldValue(record, field.getName());
      }
    }
    return null;
  }
}
