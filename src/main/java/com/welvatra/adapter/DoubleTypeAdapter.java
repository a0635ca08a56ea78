package com.welvatra.adapter;

import c.a.c.a0.a_2;
import c.a.c.a0.b_2;
import c.a.c.a0.c_2;
import c.a.c.v;

import java.io.IOException;

public class DoubleTypeAdapter extends v<Double> {

    @Override
    public Double read(a_2 reader) throws IOException {
        // A null token is consumed here so that the next read starts after it, and null is
        // returned.
        if (reader.B() == b_2.NULL) {
            reader.z();
            return null;
        }
        String value = reader.A();
        try {
            Double d = Double.valueOf(value);
            return d;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public void write(c_2 writer, Double value) throws IOException {
        if (value == null) {
            writer.o();
            return;
        }
        writer.a(value);
    }
}
