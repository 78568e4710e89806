/*
 * Builds one shared TLS socket factory that trusts a single certificate, parsed from PEM text
 * assembled around MY_CERTIFICATE, and hands out sockets whose enabled cipher suites are narrowed
 * to the entries of ACCEPTABLE_CIPHERS that the platform supports. The static createInstance does
 * the setup: on success it fills factory and enabledCiphers, and on failure it records initError
 * and leaves factory null. The constructor runs that setup. Each createSocket overload first
 * rethrows any recorded error, then delegates to the shared factory and applies enabledCiphers.
 * All state is static, so every instance shares one factory, one cipher list and one failure.
 */
package com.priviria.android.global;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class MySSLSocketFactory extends SSLSocketFactory {
          /**
           * Shared underlying factory; stays null until createInstance succeeds.
           */
          private static SSLSocketFactory factory = null;
          /**
           * Set when setup fails; once it is non-null, createInstance does nothing and every
           * createSocket overload throws it.
           */
          private static IOException initError;
          /**
           * Cipher suites applied to each created socket, chosen once during setup.
           */
          private static String[]     enabledCiphers;

          //=====================================================================
          /**
           * The Certificate. Replace this with the output of the certificate.toString()
           * of your downloaded certificate.
           */
          private static final String MY_CERTIFICATE =
              "Your certificate code goes here\n";



          //=====================================================================
          /**
           * Ciphers that may be enabled on created sockets, as far as the
           * underlying factory supports them.
           */
          private static final String[] ACCEPTABLE_CIPHERS =
          {
              "TLS_DHE_RSA_WITH_AES_128_CBC_SHA",
              "TLS_RSA_WITH_AES_128_CBC_SHA",
              "TLS_DHE_RSA_WITH_AES_256_CBC_SHA"
          };



          //=====================================================================
          /**
           * Constructor
           */
          public MySSLSocketFactory()
          {
              super();
              // Every instance triggers setup, so once construction returns, either factory or
              // initError is set.
              createInstance();
          }


          //=====================================================================
          /**
           * create the factory if needed.
           */
          public static void createInstance()
          {
              // Runs only while neither a factory nor an error has been recorded, so one success
              // or one failure settles the outcome for all later calls.
              if (MySSLSocketFactory.factory == null && MySSLSocketFactory.initError == null)
              {                   

                  CertificateFactory cf  = null;
                  
                  try
                  {
                      cf = CertificateFactory. getInstance( "X.509" );
                  }
                  catch (java.security.cert.CertificateException e)
                  {                      
                      // createSocket may throw only IOException, so the cause is wrapped in one
                      // and attached with initCause to keep its stack trace.
                      MySSLSocketFactory.initError = new IOException(
                          "Failed to create X.509 certificate factory - " + e.getMessage() );
                      MySSLSocketFactory.initError.initCause( e );

                      return;
                  }

                  // 1390 is only a starting capacity; the buffer grows if the PEM text is longer.
                  StringBuffer buffer = new StringBuffer( 1390 );
                  // Wrapping MY_CERTIFICATE in BEGIN and END lines gives the PEM form that the
                  // X.509 factory parses.
                  buffer.append( "-----BEGIN CERTIFICATE-----\n" )
                  .append( MySSLSocketFactory.MY_CERTIFICATE )
                  .append( "-----END CERTIFICATE-----\n" );

                  SSLContext ctx = null;
                  try
                  {
                      // Parsing throws CertificateException if the text between the markers is not
                      // a valid certificate, and the first catch below records it.
                      Certificate cert = cf.generateCertificate(new StringInputStream( buffer.toString() ));

                      KeyStore keyStore = KeyStore.getInstance( KeyStore.getDefaultType() );
                      char[] keyStorePassword = new char[6];

                      // With a null stream, load starts an empty store; the same password array is
                      // reused for the key manager factory below.
                      keyStore.load( null, keyStorePassword );
                      // The single trust entry; a server chain must end at this certificate for
                      // the handshake to pass.
                      keyStore.setCertificateEntry( "CA CISX", cert );

                      // The platform's default algorithms, which Android and the JDK both offer.
                      KeyManagerFactory kmf = KeyManagerFactory.getInstance( KeyManagerFactory.getDefaultAlgorithm() );
                      // The store has only a certificate entry and no private key, so these key
                      // managers have no client certificate to present.
                      kmf.init( keyStore, keyStorePassword );
                      TrustManagerFactory tmf = TrustManagerFactory.getInstance( TrustManagerFactory.getDefaultAlgorithm() );
                      tmf.init( keyStore );

                      ctx = SSLContext.getInstance( "TLS" );
                      // Passing null as the random source lets the context use its default
                      // SecureRandom.
                      ctx.init( kmf.getKeyManagers(), tmf.getTrustManagers(), null );
                  }

                  catch (java.security.cert.CertificateException e) // For the certificate.
                  {
                      // The specific catches come before Exception because Java rejects a catch
                      // for a subtype placed after its supertype. Every catch records an error and
                      // returns, so ctx is non-null past this block.
                      MySSLSocketFactory.initError = new IOException(
                          "Failed to create SSL Context - " + e.getMessage() );
                      MySSLSocketFactory.initError.initCause( e );
                      return;
                  }

                  catch (java.io.IOException e)            // For the certificate.
                  {
                      MySSLSocketFactory.initError = new IOException(
                          "Failed to create SSL Context - " + e.getMessage() );
                      MySSLSocketFactory.initError.initCause( e );
                      return;               
                  }

                  catch (Exception e) // For KeyStore, SSLContext and anything else
                  {
                      MySSLSocketFactory.initError = new IOException( "Failed to create SSL Context - "
                                                                         + e.getMessage() );
                      MySSLSocketFactory.initError.initCause( e );
                      return;
                  }

                  // The platform factory from the pinned context; sockets come from it and are
                  // then restricted to enabledCiphers.
                  SSLSocketFactory factory = ctx.getSocketFactory();

                  // Figure out what ciphers we can use
                  String[] supportedCiphers = factory.getSupportedCipherSuites();
                  ArrayList<String> filteredCiphers = new ArrayList<String>();

                  // Keeps the order of ACCEPTABLE_CIPHERS and accepts exact, case-sensitive
                  // matches only. For example, if the platform supports
                  // TLS_DHE_RSA_WITH_AES_256_CBC_SHA and TLS_RSA_WITH_AES_128_CBC_SHA, the result
                  // is the RSA suite first, then the DHE 256 suite.
                  for (int i=0; i < ACCEPTABLE_CIPHERS.length; i++)
                  {
                      // Scans the supported list from its last entry down to index 0; a suite
                      // listed twice there would be added twice.
                      for (int j = supportedCiphers.length; --j >= 0; )
                      {
                          if (ACCEPTABLE_CIPHERS[i].compareTo( supportedCiphers[j] ) == 0)
                          {
                              filteredCiphers.add( supportedCiphers[j] );
                          }
                      }
                  }

                  // If none of the preferred suites is supported, sockets fall back to the
                  // factory's own default suites, because an empty list would leave no suite to
                  // negotiate.
                  if (filteredCiphers.size() > 0)
                  {
                      MySSLSocketFactory.enabledCiphers = filteredCiphers.toArray( new String[filteredCiphers.size()]);
                  }
                  else
                  {
                      MySSLSocketFactory.enabledCiphers = factory.getDefaultCipherSuites();
                  }

                  // Assigned last, so factory becomes non-null only after enabledCiphers is set.
                  MySSLSocketFactory.factory = factory;
              }
          }



          //=====================================================================
          /*
           * (non-Javadoc)
           *
           * @see
           * javax.net.ssl.SSLSocketFactory#createSocket(java.net.InetAddress
           * , int)
           */
          @Override
          public Socket createSocket(InetAddress address, int port) throws IOException
          {
              // Rethrows the same recorded exception on every call; setup is never retried.
              if (MySSLSocketFactory.initError != null)
                  throw MySSLSocketFactory.initError;

              // The cast holds because factory comes from an SSLContext, whose sockets are
              // SSLSockets.
              SSLSocket sslSocket = (SSLSocket) MySSLSocketFactory.factory.createSocket( address, port );
              // The suites are narrowed on each socket before any handshake starts.
              sslSocket.setEnabledCipherSuites( MySSLSocketFactory.enabledCiphers );
              return sslSocket;
          }



          //=====================================================================
          /*
           * (non-Javadoc)
           *
           * @see
           * javax.net.ssl.SSLSocketFactory#createSocket(java.lang.String,
           * int)
           */
          @Override
          public Socket createSocket(String host, int port) throws IOException
          {
              if (MySSLSocketFactory.initError != null)
                  throw MySSLSocketFactory.initError;

              // Same pattern as the InetAddress overload: rethrow the setup error, delegate, then
              // restrict the suites.
              SSLSocket sslSocket = (SSLSocket) MySSLSocketFactory.factory.createSocket( host, port );
              sslSocket.setEnabledCipherSuites( MySSLSocketFactory.enabledCiphers );
              return sslSocket;
          }



          //=====================================================================
          /*
           * (non-Javadoc)
           *
           * @see
           * javax.net.ssl.SSLSocketFactory#createSocket(java.lang.String,
           * int, java.net.InetAddress, int)
           */
          @Override
          public Socket createSocket(String host, int port, InetAddress localAddress, int localPort)
                     throws IOException
          {
              if (MySSLSocketFactory.initError != null)
                  throw MySSLSocketFactory.initError;

              // Also binds the local end to localAddress and localPort before connecting.
              SSLSocket sslSocket = (SSLSocket) MySSLSocketFactory.factory.createSocket( host, port,
                  localAddress, localPort );
              sslSocket.setEnabledCipherSuites( MySSLSocketFactory.enabledCiphers );
              return sslSocket;
          }



          //=====================================================================
          /*
           * (non-Javadoc)
           *
           * @see
           * javax.net.ssl.SSLSocketFactory#createSocket(java.net.InetAddress
           * , int, java.net.InetAddress, int)
           */
          @Override
          public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                     throws IOException
          {
              if (MySSLSocketFactory.initError != null)
                  throw MySSLSocketFactory.initError;

              // Address-based variant of the local-binding overload above.
              SSLSocket sslSocket = (SSLSocket) MySSLSocketFactory.factory.createSocket( address, port,
                  localAddress, localPort );
              sslSocket.setEnabledCipherSuites( MySSLSocketFactory.enabledCiphers );
              return sslSocket;
          }



          //=====================================================================
          /*
           * (non-Javadoc)
           *
           * @see
           * javax.net.ssl.SSLSocketFactory#createSocket(java.net.Socket, java
           * .lang.String, int, boolean)
           */
          @Override
          public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                     throws IOException
          {
              if (MySSLSocketFactory.initError != null)
                  throw MySSLSocketFactory.initError;

              // Layers TLS over an already connected socket; with autoClose true, closing the
              // returned socket also closes that underlying socket.
              SSLSocket sslSocket = (SSLSocket) MySSLSocketFactory.factory.createSocket( socket, host,
                  port, autoClose );
              sslSocket.setEnabledCipherSuites( MySSLSocketFactory.enabledCiphers );
              return sslSocket;
          }



          //=====================================================================
          /*
           * (non-Javadoc)
           *
           * @see javax.net.ssl.SSLSocketFactory#getDefaultCipherSuites()
           */
          @Override
          public String[] getDefaultCipherSuites()
          {
              // Before a successful setup this reports an empty list instead of failing.
              if (MySSLSocketFactory.factory == null)
                  return new String[0];

              // Reports the underlying factory's defaults, not the narrowed enabledCiphers.
              return MySSLSocketFactory.factory.getDefaultCipherSuites();
          }



          //=====================================================================
          /*
           * (non-Javadoc)
           *
           * @see javax.net.ssl.SSLSocketFactory#getSupportedCipherSuites()
           */
          @Override
          public String[] getSupportedCipherSuites()
          {
              // Same empty-list behaviour as getDefaultCipherSuites when setup has not succeeded.
              if (MySSLSocketFactory.factory == null)
                  return new String[0];

              return MySSLSocketFactory.factory.getSupportedCipherSuites();
          }



          //=========================================================================
          /**
           * Just a simple class that splits the parsing of the certificate off of the
           * actual string. Want to do this as a inner class so that it is self
           * contained.
           *
           */
          private final static class StringInputStream extends InputStream
          {
              //=====================================================================
              /**
               * The reader of the string.
               */
              private StringReader myStringReader;



              //=====================================================================
              /**
               * Constructor
               *
               * @param aString
               */
              public StringInputStream(String aString)
              {
                  super();
                  // The reader supplies the string one char at a time to read().
                  this.myStringReader = new StringReader( aString );
              }



              //=====================================================================
              /*
               * (non-Javadoc)
               *
               * @see java.io.InputStream#read()
               */
              @Override
              public int read() throws IOException
              {
                  // Returns each char's code as the next value and -1 once the string is
                  // exhausted, which the certificate parser takes as the end of input.
                  return this.myStringReader.read();
              }
          }
      }
