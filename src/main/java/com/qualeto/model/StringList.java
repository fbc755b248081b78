/*
 * Serializable wrapper around a string list; values is null until assigned.
 */
package com.qualeto.model;

import java.io.Serializable;
import java.util.List;

public class StringList implements Serializable{
    public List<String> values;
}
