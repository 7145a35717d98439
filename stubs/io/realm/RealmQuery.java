package io.realm;

import java.util.List;

/**
 * Stand-in for a Realm query over one record class: equalTo(field, value) keeps the records
 * whose field equals value, findAll() gives the records found.
 */
public class RealmQuery<E> {
  private final List<Object> records;
  private String field;
  private String value;

  RealmQuery(List<Object> records) {
    this.records = records;
  }

  /**
   * A second call replaces the first condition, whereas Realm keeps both and joins them with and.
   */
  public RealmQuery<E> equalTo(String field, String value) {
    this.field = field;
    this.value = value;
    return this;
  }

  @SuppressWarnings("unchecked")
  public RealmResults<E> findAll() {
    RealmResults<E> found = new RealmResults<>(records);
    synchronized (records) {
      for (Object record : records) {
        if (field == null || String.valueOf(value).equals(Realm.fieldValue(record, field))) {
          found.add((E) record);
        }
      }
    }
    return found;
  }
}
