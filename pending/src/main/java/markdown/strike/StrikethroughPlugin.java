/*
 * Adds strikethrough support through three builder hooks: it hands the parser builder to the
 * extension returned by rv.b_2.b(), registers a visitor handler for rv.a_2 nodes, and registers a
 * factory that returns a new Android StrikethroughSpan for that node type.
 */
package markdown.strike;

import android.text.style.StrikethroughSpan;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.Objects;

import rv.b_2;

import vr.g;
import vr.j_2;
import vr.l_2;
import vr.r_2;
import vr.t_2;

import xv.s_2;

import yv.c_2;

public class StrikethroughPlugin extends vr.a_2 {

    @Override
    public void b(@NonNull c_2.b_2 builder) {
        // The one extension is wrapped as an iterable, and only an element that is a c_2.c_3 is
        // given the builder.
        Iterable<qv.a_2> extensions = Collections.singleton(b_2.b());
        Objects.requireNonNull(extensions, "extensions must not be null");
        for (qv.a_2 extension : extensions) {
            if (extension instanceof c_2.c_3) {
                c_2.c_3 parserExtension = (c_2.c_3) extension;
                parserExtension.a(builder);
            }
        }
    }

    @Override
    public void d(@NonNull l_2.b_2 builder) {
        builder.a(rv.a_2.class, new l_2.c_2() {
            @Override
            public void a(@NonNull l_2 visitor, @NonNull s_2 node) {
                rv.a_2 strikethrough = (rv.a_2) node;
                // The length is read before p is called on the node, and that earlier value is
                // what x receives with the node.
                int length = visitor.length();
                visitor.p(strikethrough);
                visitor.x(strikethrough, length);
            }
        });
    }

    @Override
    public void e(@NonNull j_2.a_2 builder) {
        builder.a(rv.a_2.class, new t_2() {
            @Override
            public Object a(@NonNull g configuration, @NonNull r_2 props) {
                return new StrikethroughSpan();
            }
        });
    }
}
