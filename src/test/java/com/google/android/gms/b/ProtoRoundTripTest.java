/*
 * Checks that objects of these message classes survive a MessageNano round trip: written with
 * toByteArray and merged into a fresh instance. The first test compares the result by equals and
 * hashCode. The second builds a buffer with bytes this schema has no field for, and checks that
 * writing the parsed object again gives back exactly those bytes.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import java.nio.ByteBuffer;

import org.junit.Test;

public class ProtoRoundTripTest {

	@Test
	public void messageWithNestedAndRepeatedFieldsReadsBackEqual() throws Exception {
		kq first = new kq();
		first.a = new long[] {1L, 300L, -5L};
		kq second = new kq();
		second.b = new long[] {1500000000000L};
		kl nested = new kl();
		nested.a = 7;
		nested.b = first;
		nested.c = second;
		nested.d = true;
		kp message = new kp();
		message.a = 42;
		message.d = 1500000000000L;
		message.i = "1A2 3456";
		message.t = false;
		message.A = new kl[] {nested, new kl()};

		kp read = MessageNano.mergeFrom(new kp(), MessageNano.toByteArray(message));

		assertEquals(message, read);
		assertEquals(message.hashCode(), read.hashCode());
		// Compares the contents of the nested long array element by element, on top of the
		// whole-object equals above.
		assertArrayEquals(first.a, read.A[0].b.a);
	}

	@Test
	public void unknownFieldsSurviveARoundTrip() throws Exception {
		kp known = new kp();
		known.i = "x";
		byte[] body = MessageNano.toByteArray(known);
		// field 2: a km holding varint field 1 = 5; field 15, which kp does not know: "hi"
		byte[] bytes = ByteBuffer.allocate(body.length + 8).put(new byte[] {18, 2, 8, 5}).put(body)
				.put(new byte[] {122, 2, 'h', 'i'}).array();

		kp read = MessageNano.mergeFrom(new kp(), bytes);

		assertEquals(1, read.b.length);
		// Writing the object again must reproduce the input byte for byte, so the unknown bytes
		// are kept and written back in their place.
		assertArrayEquals(bytes, MessageNano.toByteArray(read));
	}
}
