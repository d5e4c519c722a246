// Stand-in for the StarIO extension internal byte helper: joins the buffered commands in order.
package com.starmicronics.starioextension;

import java.io.ByteArrayOutputStream;
import java.util.List;

final class u0 {
    static byte[] b(List<byte[]> commands) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] command : commands) {
            out.write(command, 0, command.length);
        }
        return out.toByteArray();
    }
}
