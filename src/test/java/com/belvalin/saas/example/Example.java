/*
 * Runs the library end to end against an embedded in-VM HornetQ broker. main starts the broker,
 * builds a Spring context holding the sender, a queue bean and the task factory, and sends three
 * data items with one header to a queue. It then reads them back with a plain JMS consumer, turns
 * two orders into a JSON body, and runs two greeting tasks in a small thread pool. Tear-down
 * happens in reverse order: pool, context, broker. The tests reuse startBroker,
 * createConnectionFactory and createContext so that they run against the same wiring.
 */
package com.belvalin.saas.example;

import com.belvalin.saas.message.client.DefaultMessageSender;
import com.belvalin.saas.message.client.MessageSender;
import com.belvalin.saas.message.common.JSONMessage;
import com.belvalin.saas.threadpool.TaskFactory;
import com.belvalin.saas.threadpool.runtime.SimpleThreadPool;
import com.belvalin.saas.threadpool.support.AbstractParameterizableTask;
import com.belvalin.saas.threadpool.support.XWorkContextSupport;
import com.opensymphony.xwork2.ActionContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.Queue;
import javax.jms.Session;

import org.hornetq.api.core.TransportConfiguration;
import org.hornetq.api.jms.HornetQJMSClient;
import org.hornetq.api.jms.JMSFactoryType;
import org.hornetq.core.config.impl.ConfigurationImpl;
import org.hornetq.core.remoting.impl.invm.InVMAcceptorFactory;
import org.hornetq.core.remoting.impl.invm.InVMConnectorFactory;
import org.hornetq.jms.server.config.impl.JMSConfigurationImpl;
import org.hornetq.jms.server.config.impl.JMSQueueConfigurationImpl;
import org.hornetq.jms.server.embedded.EmbeddedJMS;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Wires the library as a Spring application would, against an embedded in-VM HornetQ broker.
 */
public class Example {

	/**
	 * Serializable so the sender can ship it as an ObjectMessage; the no-argument constructor and
	 * setters let JSON digesting rebuild it as a bean.
	 */
	public static class Order implements Serializable {
		private static final long serialVersionUID = 1L;
		private String name;
		private int quantity;

		public Order() {
		}

		public Order(String name, int quantity) {
			this.name = name;
			this.quantity = quantity;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getQuantity() {
			return quantity;
		}

		public void setQuantity(int quantity) {
			this.quantity = quantity;
		}

		@Override
		public String toString() {
			// The tests compare against this text, for example "apple x3".
			return name + " x" + quantity;
		}
	}

	/**
	 * Demo task whose id and greeting both come from the "name" parameter.
	 */
	public static class GreetingTask extends AbstractParameterizableTask {
		private String taskId;

		@Override
		public void setParameters(Map<String, Object> params) {
			super.setParameters(params);
			// The id is built here, so getTaskId gives null until parameters are set, and
			// "greeting-Ann" for name Ann.
			this.taskId = "greeting-" + params.get("name");
		}

		@Override
		public String getTaskId() {
			super.getTaskId();
			return taskId;
		}

		@Override
		protected Object doTask(Map<String, Object> params) {
			// Reads the ActionContext of the running thread; TaskFactoryTest shows it is the one
			// captured by XWorkContextSupport at creation, so here the action name is "example".
			return "hello " + params.get("name") + " from action " + ActionContext.getContext().getName();
		}
	}

	public static EmbeddedJMS startBroker(String queueName) throws Exception {
		ConfigurationImpl configuration = new ConfigurationImpl();
		// No persistence and no security, so the broker keeps nothing between runs and needs no
		// credentials.
		configuration.setPersistenceEnabled(false);
		configuration.setSecurityEnabled(false);
		configuration.setJournalDirectory("target/hornetq");
		// An in-VM acceptor only: clients in the same JVM connect through InVMConnectorFactory.
		configuration.getAcceptorConfigurations().add(new TransportConfiguration(InVMAcceptorFactory.class.getName()));
		JMSConfigurationImpl jmsConfiguration = new JMSConfigurationImpl();
		// Non-durable queue with no selector.
		jmsConfiguration.getQueueConfigurations().add(new JMSQueueConfigurationImpl(queueName, null, false));
		EmbeddedJMS broker = new EmbeddedJMS();
		broker.setConfiguration(configuration);
		broker.setJmsConfiguration(jmsConfiguration);
		broker.start();
		return broker;
	}

	public static ConnectionFactory createConnectionFactory() {
		// The in-VM connector with no parameters reaches the broker that startBroker starts; the
		// sender test points one at server-id 9 instead to get a factory with nothing behind it.
		return HornetQJMSClient.createConnectionFactoryWithoutHA(JMSFactoryType.CF, new TransportConfiguration(InVMConnectorFactory.class.getName()));
	}

	/**
	 * The queue bean is named after the destination: "/queue/orders" is looked up as queue_orders.
	 */
	public static GenericApplicationContext createContext(final ConnectionFactory connectionFactory, final String queueName) {
		GenericApplicationContext context = new GenericApplicationContext();
		context.registerBean("messageSender", DefaultMessageSender.class,
				definition -> definition.getPropertyValues().add("connectionFactory", connectionFactory));
		// The bean name mirrors the destination, so the sender can find this queue when given
		// "/queue/orders".
		context.registerBean("queue_" + queueName, Queue.class, () -> HornetQJMSClient.createQueue(queueName));
		context.registerBean("taskFactory", TaskFactory.class, TaskFactory::getInstance);
		context.refresh();
		return context;
	}

	public static void main(String[] args) throws Exception {
		// The broker has to be running before the context is refreshed and anything is sent.
		EmbeddedJMS broker = startBroker("orders");
		ConnectionFactory connectionFactory = createConnectionFactory();
		GenericApplicationContext context = createContext(connectionFactory, "orders");

		Map<String, Object> header = new HashMap<String, Object>();
		header.put("origin", "example");
		// Each data argument becomes its own JMS message carrying the header as properties: a
		// TextMessage for the string, a BytesMessage for the bytes, and an ObjectMessage for the
		// order.
		context.getBean(MessageSender.class).sendMessage("/queue/orders", "example", header,
				"a text", "some bytes".getBytes("UTF-8"), new Order("apple", 3));
		Connection connection = connectionFactory.createConnection();
		connection.start();
		MessageConsumer consumer = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)
				.createConsumer(context.getBean("queue_orders", Queue.class));
		// Reads until no message arrives within one second, which ends the loop once the three
		// sent messages are drained.
		for (Message message = consumer.receive(1000); message != null; message = consumer.receive(1000)) {
			// Bytes are decoded as UTF-8 so they print as text; getBody(Object.class) gives the
			// String or the Order for the other two types.
			Object body = message instanceof BytesMessage ? new String(message.getBody(byte[].class), "UTF-8") : message.getBody(Object.class);
			System.out.println("received " + message.getClass().getSimpleName() + " from " + message.getStringProperty("origin") + ": " + body);
		}
		connection.close();

		JSONMessage jsonMessage = new JSONMessage();
		jsonMessage.addNativeData(Order.class, new Order("apple", 3));
		jsonMessage.addNativeData(Order.class, new Order("pear", 5));
		// No filter is passed; WrappedMessageTest shows the body is one JSON object that maps the
		// Order class name to an array of the added orders.
		jsonMessage.translate(null);
		System.out.println("JSON body: " + jsonMessage.getBody()[0]);

		ActionContext actionContext = new ActionContext(new HashMap<String, Object>());
		actionContext.setName("example");
		// A pool named "example" with two threads, no suspector, started at once.
		SimpleThreadPool pool = new SimpleThreadPool("example", 2, false, true);
		List<GreetingTask> tasks = new ArrayList<GreetingTask>();
		for (String name : new String[] { "Ann", "Bob" }) {
			// A null bean name makes the factory create the task by class; the XWorkContextSupport
			// carries the ActionContext built above into the worker thread.
			GreetingTask task = context.getBean(TaskFactory.class).createTask(null, GreetingTask.class,
					Collections.<String, Object>singletonMap("name", name), XWorkContextSupport.create(actionContext));
			pool.add(task);
			tasks.add(task);
		}
		for (GreetingTask task : tasks) {
			// getResult is read right after add; the tests rely on it giving the final result,
			// which here is FINISH.
			System.out.println(task.getTaskId() + ": result " + task.getResult() + ", output " + task.getOutput());
		}
		// Stopping the pool before closing the context and the broker keeps workers from running
		// against closed resources.
		pool.stopPool();
		context.close();
		broker.stop();
	}
}
