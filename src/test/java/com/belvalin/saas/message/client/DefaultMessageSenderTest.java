/*
 * Checks DefaultMessageSender against the embedded broker wired by Example. One send with a header
 * and four data items must arrive as four messages of the matching JMS types, each carrying the
 * header, and a header-less send must follow as a fifth plain text message. A second test covers
 * failures: an unsupported data type, and a connection factory whose in-VM server does not exist.
 * The broker, factory and context are shared by all tests, created once and closed once.
 */
package com.belvalin.saas.message.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvalin.saas.example.Example;
import com.belvalin.saas.message.common.MessageException;
import com.belvalin.saas.message.listener.MessageProcessException;

import java.io.ByteArrayInputStream;
import java.util.Collections;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.JMSFactoryType;
import org.hornetq.core.remoting.impl.invm.InVMConnectorFactory;
import org.hornetq.jms.server.embedded.EmbeddedJMS;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.GenericApplicationContext;

public class DefaultMessageSenderTest {

	private static EmbeddedJMS broker;
	private static ConnectionFactory connectionFactory;
	private static GenericApplicationContext context;

	@BeforeClass
	public static void startBroker() throws Exception {
		broker = Example.startBroker("orders");
		connectionFactory = Example.createConnectionFactory();
		context = Example.createContext(connectionFactory, "orders");
	}

	@AfterClass
	public static void stopBroker() throws Exception {
		context.close();
		broker.stop();
	}

	@Test
	public void sendsEachTypeWithHeader() throws Exception {
		MessageSender sender = context.getBean(MessageSender.class);
		byte[] bytes = { 1, 2, 3 };
		// Three thousand bytes with a non-zero last byte, so a copy that stops before the end of
		// the stream cannot pass as trailing zeros.
		byte[] streamed = new byte[3000];
		streamed[2999] = 7;
		// Order of the data decides the order of the messages on the queue: text, bytes, stream,
		// object.
		sender.sendMessage("/queue/orders", "client", Collections.<String, Object>singletonMap("origin", "test"),
				"text", bytes, new ByteArrayInputStream(streamed), new Example.Order("apple", 3));
		sender.sendMessage("/queue/orders", "client", "plain");

		Connection connection = connectionFactory.createConnection();
		try {
			connection.start();
			MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)
					.createConsumer(context.getBean("queue_orders", Queue.class));
			// Five messages are expected: four from the first send and one from the second, read
			// in the order they were sent.
			Message[] received = new Message[5];
			for (int i = 0; i < received.length; i++) {
				received[i] = consumer.receive(5000);
			}
			assertEquals("text", ((TextMessage) received[0]).getText());
			assertArrayEquals(bytes, readBytes((BytesMessage) received[1]));
			assertArrayEquals(streamed, readBytes((BytesMessage) received[2]));
			assertEquals("apple x3", ((ObjectMessage) received[3]).getObject().toString());
			for (int i = 0; i < 4; i++) {
				assertEquals("test", received[i].getStringProperty("origin"));
			}
			assertEquals("plain", ((TextMessage) received[4]).getText());
			// The second send had no header, so no properties carry over from the first.
			assertNull(received[4].getStringProperty("origin"));
		} finally {
			connection.close();
		}
	}

	private static byte[] readBytes(BytesMessage message) throws Exception {
		// getBodyLength is a long; the cast is sound for bodies of a few kilobytes like these.
		byte[] body = new byte[(int) message.getBodyLength()];
		message.readBytes(body);
		return body;
	}

	@Test
	public void unsupportedTypeOrBrokerDownFails() {
		MessageSender sender = context.getBean(MessageSender.class);
		try {
			// A plain Object is neither text, bytes, stream nor Serializable data, so the sender
			// refuses it before anything is sent.
			sender.sendMessage("/queue/orders", "client", new Object());
			fail();
		} catch (MessageException e) {
			assertTrue(e.getMessage().startsWith("unsupport message type: java.lang.Object"));
		}
		DefaultMessageSender down = new DefaultMessageSender();
		// Server-id 9 has no in-VM broker, so connecting fails and the sender wraps the failure in
		// a MessageProcessException.
		down.setConnectionFactory(HornetQJMSClient.createConnectionFactoryWithoutHA(JMSFactoryType.CF,
				new TransportConfiguration(InVMConnectorFactory.class.getName(), Collections.<String, Object>singletonMap("server-id", 9))));
		try {
			down.sendMessage("/queue/orders", "client", "text");
			fail();
		} catch (MessageProcessException e) {
			assertEquals("failed to send message", e.getMessage());
		}
	}
}
