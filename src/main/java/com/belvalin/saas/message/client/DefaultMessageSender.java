/*
 * Sends objects as JMS messages to destinations that are looked up as Spring beans by name. Each
 * send opens its own connection and session, resolves the destination through a cache, turns every
 * object into a message with the optional header copied onto it, then closes the session and
 * connection. The connection factory and application context must be set before the first send.
 */
package com.belvalin.saas.message.client;

import com.belvalin.saas.message.common.MessageException;
import com.belvalin.saas.message.listener.MessageProcessException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DefaultMessageSender implements MessageSender,
		ApplicationContextAware {

	private final Log logger = LogFactory.getLog(getClass());

	private ApplicationContext applicationContext;

	/**
	 * Created on the first successful lookup and keyed by the name exactly as passed, so "/a/b"
	 * and "a/b" are cached as separate entries for the same bean.
	 */
	private Map<String, Destination> cachedDestination;

	private ConnectionFactory connectionFactory;

	// optional "user"/"password" used when creating the connection
	private Properties extraConfig;

	public void setConnectionFactory(ConnectionFactory connectionFactory) {
		this.connectionFactory = connectionFactory;
	}

	/**
	 * Synchronized so concurrent senders do not race while creating or filling the cache map. A
	 * name becomes a bean id by dropping one leading slash and turning the remaining slashes into
	 * underscores: "/queue/orders" becomes "queue_orders".
	 */
	protected synchronized Destination getDestination(String destinationName) {
		Destination dest = null;
		if (cachedDestination != null) {
			dest = cachedDestination.get(destinationName);
		}
		if (dest == null) {
			int start = destinationName.startsWith("/") ? 1 : 0;
			String beanId = destinationName.substring(start).replaceAll("/",
					"_");
			dest = (Destination) applicationContext.getBean(beanId);
		}

		if (dest != null) {
			if (cachedDestination == null) {
				cachedDestination = new HashMap<String, Destination>();
			}
			cachedDestination.put(destinationName, dest);
			return dest;
		}
		throw new MessageProcessException("destination.not.found");
	}

	@Override
	public void sendMessage(String destinationName, String clientId,
			Object... msg) {
		sendMessage(destinationName, clientId, null, msg);
	}

	/**
	 * Picks the message kind by runtime type in this order: String gives a text message, byte[] a
	 * bytes message, any InputStream a bytes message, and any other Serializable an object
	 * message. String is tested first so it is not sent as an object message; the argument must
	 * not be null.
	 */
	protected Message createMessage(Object msg, Session session)
			throws JMSException, IOException {
		if (msg.getClass() == String.class) {
			return session.createTextMessage((String) msg);
		} else if (msg.getClass() == byte[].class) {
			BytesMessage bytesMsg = session.createBytesMessage();
			ByteArrayInputStream ais = new ByteArrayInputStream((byte[]) msg);
			// Copies the array in writes of at most 1024 bytes, so a 2500-byte array takes writes
			// of 1024, 1024 and 452.
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = ais.read(buf)) != -1) {
				bytesMsg.writeBytes(buf, 0, len);
			}
			return bytesMsg;
		} else if (msg instanceof InputStream) {
			BytesMessage message = session.createBytesMessage();
			BufferedInputStream bufferedInput = new BufferedInputStream(
					(InputStream) msg);
			// The stream is not read here; it is attached under the JMS_HQ_InputStream object
			// property for the provider to consume.
			message.setObjectProperty("JMS_HQ_InputStream", bufferedInput);
			return message;
		} else if (msg instanceof Serializable) {
			return session.createObjectMessage((Serializable) msg);
		}
		throw new MessageException("unsupport message type: "
				+ msg.getClass().getName());
	}

	@Override
	public void sendMessage(String destinationName, String clientId,
			Map<String, Object> header, Object... msg) {
		Connection connection = null;
		Session session = null;
		try {
			// When extraConfig is set its user and password are used, and a missing property is
			// passed as null.
			if (extraConfig != null) {
				connection = connectionFactory.createConnection(
						extraConfig.getProperty("user"),
						extraConfig.getProperty("password"));
			} else {
				connection = connectionFactory.createConnection();
			}
			connection.setClientID(clientId);
			session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			Destination dest = this.getDestination(destinationName);
			MessageProducer producer = session.createProducer(dest);

			// Each message gets every header entry as an object property; a null header adds none,
			// and an empty msg array sends nothing.
			for (int i = 0; i < msg.length; i++) {
				Message message = createMessage(msg[i], session);
				if (header != null) {
					for (Map.Entry<String, Object> entry : header.entrySet()) {
						message.setObjectProperty(entry.getKey(),
								entry.getValue());
					}
				}
				producer.send(message);
				logger.info("sent msg: " + msg[i]);
			}
			producer.close();
			connection.start();
		} catch (JMSException e) {
			throw new MessageProcessException("send.message.fail", e);
		} catch (IOException e) {
			throw new MessageProcessException("send.message.fail", e);
		} finally {
			try {
				if (session != null) {
					session.close();
					session = null;
				}
				if (connection != null) {
					connection.close();
					connection = null;
				}
			} catch (JMSException e) {
				throw new MessageProcessException("close.jmsconn.fail", e);
			}
		}
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}

	public void setExtraConfig(Properties extraConfig) {
		this.extraConfig = extraConfig;
	}

}
