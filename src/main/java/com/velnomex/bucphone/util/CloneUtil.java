/*
 * Makes a deep copy of an object by serializing it into an in-memory byte array and then
 * deserializing a new object from those bytes. Stream and class-lookup failures are rethrown as
 * RuntimeException.
 */
package com.velnomex.bucphone.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 工具类
 * 
 */
public class CloneUtil {
    public static Object clone(Object obj) {
        Object clonedObj;

        // 将对象写到流里
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        byte[] bytes;
        try {
            oo = new ObjectOutputStream(bo);
            // Every object reachable from obj must be Serializable, otherwise writeObject throws
            // an IOException that is rethrown unchecked.
            oo.writeObject(obj);
            bytes = bo.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally{
        	// Close failures are swallowed so they cannot replace the exception or result of the
        	// try block.
        	if(oo != null){
        		try {
        			oo.close();
				} catch (IOException e) {
				}
        	}
        }

        // 从流里读回来
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        ObjectInputStream oi = null;
        try {
            oi = new ObjectInputStream(bi);
            clonedObj = oi.readObject();
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e.getMessage(), e);
        } finally{
        	if(oi != null){
        		try {
					oi.close();
				} catch (IOException e) {
				}
        	}
        }
        // A null input is written and read back as null.
        return clonedObj;
    }
}
