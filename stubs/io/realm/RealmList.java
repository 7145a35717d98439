package io.realm;

import java.util.ArrayList;

/** Stand-in for a list field of a Realm record. */
public class RealmList<E> extends ArrayList<E> {
}
