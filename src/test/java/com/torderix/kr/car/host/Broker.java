/*
 * Runs a mosquitto MQTT broker as a child process with TLS on port 8883 of the loopback interface,
 * points the app's MQTT host table at it, and gives tests Paho clients connected to it. start
 * prepares a temporary directory once per JVM, launches the process and blocks until the port
 * accepts connections. stop ends the process, and is also run from a shutdown hook. State is
 * static and guarded by the class lock: start does nothing while a broker is alive, and a later
 * start reuses the same directory and configuration.
 */
package com.torderix.kr.car.host;

import com.torderix.kr.car.network.ApiRequest;
import com.torderix.kr.car.network.ServerAddresses;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * The push broker: Debian's mosquitto on 127.0.0.1:8883 with TLS, configured by the files in
 * src/test/resources/broker, its host written into ServerAddresses.mqttHosts at ApiRequest.hostIndex;
 * and an MQTT client of the push operator's that publishes and listens on it.
 */
public final class Broker {
    public static final int PORT = 8883;
    private static Process process;
    private static File dir;

    private Broker() {
    }

    public static synchronized void start() throws IOException {
        // Already running, and the host table was set by that earlier start, so there is nothing
        // to do.
        if (process != null && process.isAlive()) {
            return;
        }
        if (dir == null) {
            dir = Host.dataDir("broker");
            // Temporary directories are readable only by their owner; opening this one to all
            // users lets the broker read its files whichever user it runs as.
            dir.setReadable(true, false);
            dir.setExecutable(true, false);
            for (String name : new String[]{"ca.crt", "server.crt", "server.key", "mosquitto.conf"}) {
                File file = new File(dir, name);
                try (InputStream in = Broker.class.getResourceAsStream("/broker/" + name)) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
                file.setReadable(true, false);
            }
            // Appends the absolute paths of the copied certificate and key to the copied config;
            // the resource's last line needs its newline, or cafile is glued onto it. This runs
            // only on the first start, so the lines are never appended twice.
            Files.write(new File(dir, "mosquitto.conf").toPath(), ("cafile " + new File(dir, "ca.crt") + "\ncertfile "
                    + new File(dir, "server.crt") + "\nkeyfile " + new File(dir, "server.key") + "\n").getBytes(StandardCharsets.UTF_8),
                    java.nio.file.StandardOpenOption.APPEND);
            // Registered once, together with the directory, so a broker left running is ended when
            // the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(Broker::stop));
        }
        // Prefers the usual system path and otherwise leaves the lookup to the PATH.
        String mosquitto = new File("/usr/sbin/mosquitto").exists() ? "/usr/sbin/mosquitto" : "mosquitto";
        process = new ProcessBuilder(mosquitto, "-c", new File(dir, "mosquitto.conf").getPath())
                .redirectErrorStream(true).redirectOutput(new File(dir, "mosquitto.log")).start();
        // Polls for up to 10 s, with each connect attempt timing out after 200 ms. It gives up
        // early if the process has already exited, and the error then carries the broker's log.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
                break;
            } catch (IOException notYet) {
                if (System.currentTimeMillis() > end || !process.isAlive()) {
                    throw new IOException("mosquitto did not start: " + new String(Files.readAllBytes(new File(dir, "mosquitto.log").toPath())));
                }
            }
        }
        // Set only after the port answers, so nothing reads a broker address that is not yet
        // listening; only the entry at ApiRequest.hostIndex changes.
        ServerAddresses.mqttHosts[ApiRequest.hostIndex] = "127.0.0.1";
    }

    public static synchronized boolean running() {
        return process != null && process.isAlive();
    }

    public static synchronized void stop() {
        if (process != null) {
            process.destroy();
            try {
                // Waiting means the process has ended by the time stop returns; an interrupt is
                // passed on by restoring the thread's flag.
                process.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A client of the push operator's, trusting the broker's certificate authority. */
    public static MqttClient client(String id) throws Exception {
        // An empty in-memory trust store holding only the broker's CA, so this client accepts the
        // broker's server certificate and no other.
        KeyStore trust = KeyStore.getInstance(KeyStore.getDefaultType());
        trust.load(null, null);
        try (InputStream in = Broker.class.getResourceAsStream("/broker/ca.crt")) {
            trust.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trust);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trustManagers.getTrustManagers(), null);
        MqttConnectOptions options = new MqttConnectOptions();
        options.setSocketFactory(tls.getSocketFactory());
        // Memory persistence leaves no files behind; the id should differ from every other client
        // on this broker, since MQTT lets a new connection with the same id drop the older one.
        MqttClient client = new MqttClient("ssl://127.0.0.1:" + PORT, id, new MemoryPersistence());
        client.connect(options);
        return client;
    }

    /** Everything published to the topic from now on. */
    public static List<String> listen(MqttClient client, String topic) throws MqttException {
        // The callback adds messages on Paho's thread while the test reads the list, so the list
        // is copy-on-write; payloads are decoded as UTF-8 and the subscription uses QoS 1.
        List<String> messages = new CopyOnWriteArrayList<>();
        client.subscribe(topic, 1, (t, message) -> messages.add(new String(message.getPayload(), StandardCharsets.UTF_8)));
        return messages;
    }
}
