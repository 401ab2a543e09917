package standin;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.Consumer;

/**
 * The listening part of the relay stand-ins: accepts on the given socket and serves each
 * connection on its own daemon thread until closed.
 */
final class Listener implements Closeable {
  private final ServerSocket server;

  Listener(ServerSocket server, String name, Consumer<Socket> serve) {
    this.server = server;
    Thread accept = new Thread(() -> {
      try {
        while (true) {
          Socket client = server.accept();
          Thread t = new Thread(() -> serve.accept(client), name + " client");
          t.setDaemon(true);
          t.start();
        }
      } catch (IOException closed) {
        // The stand-in was closed.
      }
    }, name);
    accept.setDaemon(true);
    accept.start();
  }

  int port() {
    return server.getLocalPort();
  }

  @Override
  public void close() throws IOException {
    server.close();
  }
}
