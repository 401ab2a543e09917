/*
 * Defines a set of messages in the protocol buffers lite wire format, with Envelope as the outer
 * message and the others nested inside it. Each message has a PARSER, a builder, and a bitField0
 * whose bits record which fields were actually set. To read an Envelope, parseFrom calls PARSER,
 * which runs a private tag-reading constructor; that constructor descends into the nested types'
 * PARSERs for message fields. To write one, writeTo first calls getSerializedSize, which caches
 * the byte count of each nested message, and then emits only the fields whose bits are set.
 * Builders hold mutable field values and bits and copy both into a fresh message when built. A
 * shared default instance per type stands in for absent nested messages, and merge code compares
 * against it by identity.
 */
package com.google;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds only nested types. Each message type X here has X.PARSER, a nested XBuilder and a matching
 * XOrBuilder marker interface, and the message types refer to one another only through these
 * nested names.
 */
public final class ProtocolMessages
{
  /**
   * Field 1 is a MessageType enum and fields 2 to 8 are nested messages. Bits 0x1 through 0x80 of
   * bitField0 follow the field numbers in order, so field n uses bit 1 << (n - 1); for example,
   * field 5 (request) is 0x10.
   */
  public static final class Envelope extends GeneratedMessageLite
    implements ProtocolMessages.EnvelopeOrBuilder
  {
    /**
     * The Envelope stream constructor is reached only through this parser, both from parseFrom and
     * from EnvelopeBuilder.mergeFrom. parsePartialFrom performs no required-field check; callers
     * that need a complete message check isInitialized themselves or go through a library method
     * that does.
     */
    public static Parser<Envelope> PARSER = new AbstractParser<Envelope>()
    {
      @Override
      public ProtocolMessages.Envelope parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Envelope(input, extensionRegistry);
      }
    };
    /**
     * Created by the no-init constructor, so its fields stay null until the static block below
     * fills them. Its bitField0 stays 0, so every hasX is false. Builders and toBuilder compare
     * against this exact object to skip merge work.
     */
    private static final Envelope DEFAULT_INSTANCE = new Envelope(true);
    /**
     * Presence bits: 0x1 type, 0x2 session, 0x4 account, 0x8 binaryValue, 0x10 request, 0x20
     * flagged, 0x40 bytesPayload, 0x80 textPayload. When a bit is clear, the field still holds its
     * default but is neither written nor reported by hasX.
     */
    private int bitField0;
    private MessageType type_;
    private Session session_;
    private ProtocolMessages.Account account_;
    private BytesValue binaryValue_;
    private Request request_;
    private ProtocolMessages.FlaggedBytes flagged_;
    private BytesPayload bytesPayload_;
    private TextPayload textPayload_;
    /**
     * Tri-state cache of isInitialized: -1 means not yet computed, 0 means incomplete and 1 means
     * complete. Each message object fills it once, on the first call.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Holds -1 until getSerializedSize first runs. After that, the stored byte count is returned
     * without walking the fields again, including when writeTo calls it.
     */
    private int memoizedSerializedSize = -1;

    /**
     * Runs after DEFAULT_INSTANCE is assigned. initFields calls each nested type's
     * getDefaultInstance, which loads those classes and runs their own static blocks first, so the
     * nested defaults are filled before they are stored here.
     */
    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tags until readTag gives 0, which happens at the end of the input or of the enclosing
     * length-limited nested message. A tag packs the field number and wire type as (field << 3) |
     * type. For example, 8 is field 1 as a varint, and 18, 26, 34, 42, 50, 58 and 66 are fields 2
     * to 8 as length-delimited data.
     */
    private Envelope(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      // Defaults are assigned before any tag is read, so a field absent from the input reads as
      // LOGIN or as the nested default instance rather than null.
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          // Tags arrive in whatever order the sender wrote them. Each case sets its own bit, so
          // the order of tags does not matter, and a field that repeats is handled per case below.
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // Field 1 carries an enum number. forNumber returns null for a number outside 1 to 7,
          // such as 0 or 9; that value is then dropped and bit 0x1 stays clear, so hasType is
          // false and isInitialized fails.
          case 8:
          {
            int value = input.readEnum();
            MessageType type = MessageType.forNumber(value);
            if (type != null)
            {
              this.bitField0 |= 1;
              this.type_ = type;
            }
            break;
          }
          // Field 2. If a Session was already read earlier in the same input, the new one is
          // merged onto it rather than replacing it. For example, a first copy carrying
          // credentials and a second carrying a resolution give a Session holding both.
          case 18:
          {
            Session.SessionBuilder sessionBuilder = null;
            if ((0x2 & this.bitField0) == 2)
              sessionBuilder = this.session_.toBuilder();
            this.session_ = input.readMessage(Session.PARSER, extensionRegistry);
            if (sessionBuilder != null)
            {
              sessionBuilder.mergeFrom(this.session_);
              this.session_ = sessionBuilder.buildPartial();
            }
            // The bit is set only after readMessage returns. If the nested read throws, the bit
            // keeps its earlier value in the unfinished message attached to the exception.
            this.bitField0 = (0x2 | this.bitField0);
            break;
          }
          // Field 3, Account. It uses the same merge-on-repeat rule as field 2, combining through
          // buildPartial so an incomplete Account is still kept.
          case 26:
          {
            Account.AccountBuilder accountBuilder = null;
            if ((0x4 & this.bitField0) == 4)
              accountBuilder = this.account_.toBuilder();
            this.account_ = input.readMessage(ProtocolMessages.Account.PARSER, extensionRegistry);
            if (accountBuilder != null)
            {
              accountBuilder.mergeFrom(this.account_);
              this.account_ = accountBuilder.buildPartial();
            }
            this.bitField0 = (0x4 | this.bitField0);
            break;
          }
          // Field 4, BytesValue. On a repeat, buildPartial keeps the merged value even when it
          // lacks the value field that BytesValue requires.
          case 34:
          {
            ProtocolMessages.BytesValue.BytesValueBuilder bytesValueBuilder = null;
            if ((0x8 & this.bitField0) == 8)
              bytesValueBuilder = this.binaryValue_.toBuilder();
            this.binaryValue_ = input.readMessage(BytesValue.PARSER, extensionRegistry);
            if (bytesValueBuilder != null)
            {
              bytesValueBuilder.mergeFrom(this.binaryValue_);
              this.binaryValue_ = bytesValueBuilder.buildPartial();
            }
            this.bitField0 = (0x8 | this.bitField0);
            break;
          }
          // Field 5, Request. RequestBuilder.build copies fields and bits without testing
          // isInitialized, so this repeat merge keeps an incomplete Request just as the
          // buildPartial calls in the cases above do.
          case 42:
          {
            Request.RequestBuilder requestBuilder = null;
            if ((0x10 & this.bitField0) == 16)
              requestBuilder = this.request_.toBuilder();
            this.request_ = input.readMessage(Request.PARSER, extensionRegistry);
            if (requestBuilder != null)
            {
              requestBuilder.mergeFrom(this.request_);
              this.request_ = requestBuilder.build();
            }
            this.bitField0 = (0x10 | this.bitField0);
            break;
          }
          // Field 6, FlaggedBytes. On a repeat, the later flag and data overwrite the earlier ones
          // through FlaggedBytesBuilder.build, which does not throw on a missing flag.
          case 50:
          {
            ProtocolMessages.FlaggedBytes.FlaggedBytesBuilder flaggedBytesBuilder = null;
            if ((0x20 & this.bitField0) == 32)
              flaggedBytesBuilder = this.flagged_.toBuilder();
            this.flagged_ = input.readMessage(ProtocolMessages.FlaggedBytes.PARSER, extensionRegistry);
            if (flaggedBytesBuilder != null)
            {
              flaggedBytesBuilder.mergeFrom(this.flagged_);
              this.flagged_ = flaggedBytesBuilder.build();
            }
            this.bitField0 = (0x20 | this.bitField0);
            break;
          }
          // Field 7, BytesPayload. On a repeat, the later data replaces the earlier bytes; the two
          // byte strings are not concatenated.
          case 58:
          {
            BytesPayload.BytesPayloadBuilder bytesPayloadBuilder = null;
            if ((0x40 & this.bitField0) == 64)
              bytesPayloadBuilder = this.bytesPayload_.toBuilder();
            this.bytesPayload_ = input.readMessage(BytesPayload.PARSER, extensionRegistry);
            if (bytesPayloadBuilder != null)
            {
              bytesPayloadBuilder.mergeFrom(this.bytesPayload_);
              this.bytesPayload_ = bytesPayloadBuilder.build();
            }
            this.bitField0 = (0x40 | this.bitField0);
            break;
          }
          // Field 8, TextPayload. On a repeat, the later text replaces the earlier one through
          // buildPartial.
          case 66:
          {
            TextPayload.TextPayloadBuilder textPayloadBuilder = null;
            if ((0x80 & this.bitField0) == 128)
              textPayloadBuilder = this.textPayload_.toBuilder();
            this.textPayload_ = input.readMessage(TextPayload.PARSER, extensionRegistry);
            if (textPayloadBuilder != null)
            {
              textPayloadBuilder.mergeFrom(this.textPayload_);
              this.textPayload_ = textPayloadBuilder.buildPartial();
            }
            this.bitField0 = (0x80 | this.bitField0);
            break;
          }
          // Any tag not listed above, including a known field number sent with a different wire
          // type, goes to parseUnknownField. A false return ends the loop just as tag 0 does.
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        // The partly filled Envelope is attached to the exception, so a caller can still inspect
        // whatever fields were read before the error.
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        // Other I/O failures are rewrapped, so callers see only InvalidProtocolBufferException,
        // with the partial message attached as above.
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        // Runs whether the loop ends normally or by an exception.
        makeExtensionsImmutable();
      }
    }

    /**
     * Called only from EnvelopeBuilder.buildPartial, which assigns every field and the bit word
     * right after this returns. The two memo fields start at -1 from their declarations.
     */
    private Envelope(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    /**
     * Used only for DEFAULT_INSTANCE. The boolean is never read; it only selects this overload,
     * which leaves the fields null until the static block calls initFields.
     */
    private Envelope(boolean noInit)
    {
    }

    /**
     * Returns one shared object with no bits set. Its getters return the initFields defaults, so
     * getType() gives LOGIN even though hasType() is false.
     */
    public static Envelope getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Envelope getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    /**
     * Returns an empty builder, not one seeded from this message; toBuilder is the method that
     * copies the fields.
     */
    @Override
    public EnvelopeBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Envelope> getParserForType()
    {
      return PARSER;
    }

    /**
     * Seeds a fresh builder through mergeFrom, copying only fields whose bits are set. For
     * DEFAULT_INSTANCE, the identity test in mergeFrom skips everything, so the result equals
     * newBuilder().
     */
    @Override
    public EnvelopeBuilder toBuilder()
    {
      return newBuilder().mergeFrom(this);
    }

    /**
     * Reads a varint length prefix, then exactly that many bytes, so several Envelopes can follow
     * one another on the same stream. The parser checks isInitialized on the result, so an
     * Envelope without its type makes this throw InvalidProtocolBufferException.
     */
    public static Envelope parseFrom(InputStream inputStream)
      throws InvalidProtocolBufferException
    {
      return PARSER.parseDelimitedFrom(inputStream);
    }

    public static EnvelopeBuilder newBuilder()
    {
      return EnvelopeBuilder.create();
    }

    /**
     * Defaults the getters report for unset fields: LOGIN for the type and the shared default
     * instance of each nested type. The stream constructor and the static block both call it.
     */
    private void initFields()
    {
      this.type_ = MessageType.LOGIN;
      this.session_ = Session.getDefaultInstance();
      this.account_ = ProtocolMessages.Account.getDefaultInstance();
      this.binaryValue_ = BytesValue.getDefaultInstance();
      this.request_ = Request.getDefaultInstance();
      this.flagged_ = ProtocolMessages.FlaggedBytes.getDefaultInstance();
      this.bytesPayload_ = BytesPayload.getDefaultInstance();
      this.textPayload_ = TextPayload.getDefaultInstance();
    }

    /**
     * Writes only fields whose bits are set, in field order 1 to 8. An enum is written as its
     * number, and each nested message is written as a tag, a length prefix and then its own
     * fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      // The return value is ignored. The call walks every present nested message and caches its
      // size, so the writeMessage calls below find each length prefix already computed.
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeEnum(1, this.type_.getNumber());
      if ((0x2 & this.bitField0) == 2)
        output.writeMessage(2, this.session_);
      if ((0x4 & this.bitField0) == 4)
        output.writeMessage(3, this.account_);
      if ((0x8 & this.bitField0) == 8)
        output.writeMessage(4, this.binaryValue_);
      if ((0x10 & this.bitField0) == 16)
        output.writeMessage(5, this.request_);
      if ((0x20 & this.bitField0) == 32)
        output.writeMessage(6, this.flagged_);
      if ((0x40 & this.bitField0) == 64)
        output.writeMessage(7, this.bytesPayload_);
      if ((0x80 & this.bitField0) == 128)
        output.writeMessage(8, this.textPayload_);
    }

    /**
     * Each hasX and getX pair reads the same bit and field that the parser sets. getX returns the
     * default when the bit is clear, so only hasX tells an unset field from one set to its default
     * value.
     */
    public boolean hasType()
    {
      return (0x1 & this.bitField0) == 1;
    }

    /**
     * Returns LOGIN both when the type is unset and when LOGIN was sent. Check hasType to tell the
     * two cases apart.
     */
    public MessageType getType()
    {
      return this.type_;
    }

    public boolean hasSession()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public Session getSession()
    {
      return this.session_;
    }

    public boolean hasAccount()
    {
      return (0x4 & this.bitField0) == 4;
    }

    public ProtocolMessages.Account getAccount()
    {
      return this.account_;
    }

    public boolean hasBinaryValue()
    {
      return (0x8 & this.bitField0) == 8;
    }

    public BytesValue getBinaryValue()
    {
      return this.binaryValue_;
    }

    public boolean hasRequest()
    {
      return (0x10 & this.bitField0) == 16;
    }

    public Request getRequest()
    {
      return this.request_;
    }

    public boolean hasFlagged()
    {
      return (0x20 & this.bitField0) == 32;
    }

    public ProtocolMessages.FlaggedBytes getFlagged()
    {
      return this.flagged_;
    }

    public boolean hasBytesPayload()
    {
      return (0x40 & this.bitField0) == 64;
    }

    public BytesPayload getBytesPayload()
    {
      return this.bytesPayload_;
    }

    public boolean hasTextPayload()
    {
      return (0x80 & this.bitField0) == 128;
    }

    public TextPayload getTextPayload()
    {
      return this.textPayload_;
    }

    /**
     * An Envelope is complete when the type is present and every present session, account,
     * binaryValue, request and flagged field is complete itself; bytesPayload and textPayload are
     * not consulted. For example, type PING plus a Session that has credentials but no resolution
     * gives false. The answer is cached after the first call.
     */
    @Override
    public final boolean isInitialized()
    {
      // Any value other than -1 is an answer cached by an earlier call on this same object.
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      // A missing type fails at once and the nested checks are skipped.
      if (!hasType())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      // Nested checks run only when the field's bit is set. An absent session holds Session's
      // default instance, which itself reports false because it has no resolution, so checking it
      // unconditionally would reject every Envelope without a session.
      if ((hasSession()) && (!getSession().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if ((hasAccount()) && (!getAccount().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if ((hasBinaryValue()) && (!getBinaryValue().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if ((hasRequest()) && (!getRequest().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if ((hasFlagged()) && (!getFlagged().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      // Reached only after every check above has passed.
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Sums, over the present fields, the tag byte plus either the enum's varint or a length prefix
     * and the nested body. For example, type PING alone is 1 tag byte plus 1 byte for the value 5,
     * giving 2; adding an empty TextPayload adds 1 tag byte and a 0 length byte, giving 4.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        // size is 0 at this point, so this plain assignment has the same effect as the += used for
        // the later fields.
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeEnumSize(1, this.type_.getNumber());
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeMessageSize(2, this.session_);
        if ((0x4 & this.bitField0) == 4)
          size += CodedOutputStream.computeMessageSize(3, this.account_);
        if ((0x8 & this.bitField0) == 8)
          size += CodedOutputStream.computeMessageSize(4, this.binaryValue_);
        if ((0x10 & this.bitField0) == 16)
          size += CodedOutputStream.computeMessageSize(5, this.request_);
        if ((0x20 & this.bitField0) == 32)
          size += CodedOutputStream.computeMessageSize(6, this.flagged_);
        if ((0x40 & this.bitField0) == 64)
          size += CodedOutputStream.computeMessageSize(7, this.bytesPayload_);
        if ((0x80 & this.bitField0) == 128)
          size += CodedOutputStream.computeMessageSize(8, this.textPayload_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    /**
     * Mutable counterpart of Envelope. Setters replace a field and mark it, mergeX methods combine
     * nested messages field by field, buildPartial copies values and bits into a new Envelope, and
     * build adds the isInitialized check on top of buildPartial.
     */
    public static final class EnvelopeBuilder extends GeneratedMessageLite.Builder<Envelope, Envelope.EnvelopeBuilder>
      implements ProtocolMessages.EnvelopeOrBuilder
    {
      /**
       * Uses the same bit layout as Envelope.bitField0, with 0x1 for type through 0x80 for
       * textPayload.
       */
      private int bitField0;
      /**
       * The starting values match Envelope.initFields, so a fresh builder's getters read the same
       * as the default instance.
       */
      private MessageType type_ = MessageType.LOGIN;
      private Session session_ = Session.getDefaultInstance();
      private ProtocolMessages.Account account_ = ProtocolMessages.Account.getDefaultInstance();
      private ProtocolMessages.BytesValue binaryValue_ = BytesValue.getDefaultInstance();
      private Request request_ = Request.getDefaultInstance();
      private ProtocolMessages.FlaggedBytes flagged_ = ProtocolMessages.FlaggedBytes.getDefaultInstance();
      private ProtocolMessages.BytesPayload bytesPayload_ = BytesPayload.getDefaultInstance();
      private ProtocolMessages.TextPayload textPayload_ = TextPayload.getDefaultInstance();

      /**
       * Private; instances come from create, which Envelope.newBuilder and copyBuilder call.
       */
      private EnvelopeBuilder()
      {
        initFields();
      }

      /**
       * Empty, because the field initializers above already hold the defaults.
       */
      private void initFields()
      {
      }

      private static EnvelopeBuilder create()
      {
        return new EnvelopeBuilder();
      }

      @Override
      public Envelope getDefaultInstanceForType()
      {
        return Envelope.getDefaultInstance();
      }

      /**
       * Parses a complete Envelope from the stream first and merges it only afterwards. A parse
       * error therefore propagates before any field of this builder changes. The parsed value is
       * not checked for required fields.
       */
      @Override
      public EnvelopeBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Envelope.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * Builds a snapshot with buildPartial and merges it into a fresh builder. Because the fresh
       * builder has no bits set, each mergeX stores the snapshot's nested objects directly, so
       * both builders refer to the same nested messages.
       */
      public EnvelopeBuilder copyBuilder()
      {
        return create().mergeFrom(buildPartial());
      }

      /**
       * Null is rejected before the bit is set, so a failed call leaves the builder unchanged.
       */
      public EnvelopeBuilder setType(MessageType type)
      {
        if (type == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.type_ = type;
        return this;
      }

      public boolean hasType()
      {
        return (0x1 & this.bitField0) == 1;
      }

      /**
       * Replaces any Session already held without merging; mergeSession is the method that
       * combines two Sessions.
       */
      public EnvelopeBuilder setSession(Session session)
      {
        if (session == null)
          throw new NullPointerException();
        this.session_ = session;
        this.bitField0 = (0x2 | this.bitField0);
        return this;
      }

      /**
       * If a Session other than the default instance is already set, the two are combined with the
       * incoming set fields winning. Otherwise the argument is stored as is. For example, a held
       * Session with credentials merged with one carrying a resolution of width 800 and height 600
       * gives a Session with both.
       */
      public EnvelopeBuilder mergeSession(Session session)
      {
        // The identity test against the default instance avoids building a copy when the held
        // value has nothing to keep.
        if (((0x2 & this.bitField0) == 2) && (this.session_ != Session.getDefaultInstance()))
          this.session_ = Session.newBuilderFrom(this.session_).mergeFrom(session).buildPartial();
        else
          this.session_ = session;
        // The bit is set even when the argument is the default instance, so hasSession becomes
        // true after merging an empty Session.
        this.bitField0 = (0x2 | this.bitField0);
        return this;
      }

      public boolean hasSession()
      {
        return (0x2 & this.bitField0) == 2;
      }

      public Session getSession()
      {
        return this.session_;
      }

      /**
       * Replaces the held Account outright and marks field 3 present.
       */
      public EnvelopeBuilder setAccount(ProtocolMessages.Account account)
      {
        if (account == null)
          throw new NullPointerException();
        this.account_ = account;
        this.bitField0 = (0x4 | this.bitField0);
        return this;
      }

      /**
       * Uses the same rule as mergeSession. The incoming Account's set name and alias overwrite
       * the held ones, and its device is merged into the held device through
       * AccountBuilder.mergeDevice.
       */
      public EnvelopeBuilder mergeAccount(ProtocolMessages.Account account)
      {
        if (((0x4 & this.bitField0) == 4) && (this.account_ != ProtocolMessages.Account.getDefaultInstance()))
          this.account_ = ProtocolMessages.Account.newBuilderFrom(this.account_).mergeFrom(account).buildPartial();
        else
          this.account_ = account;
        this.bitField0 = (0x4 | this.bitField0);
        return this;
      }

      public boolean hasAccount()
      {
        return (0x4 & this.bitField0) == 4;
      }

      public ProtocolMessages.Account getAccount()
      {
        return this.account_;
      }

      /**
       * Replaces the held BytesValue and marks field 4 present.
       */
      public EnvelopeBuilder setBinaryValue(BytesValue binaryValue)
      {
        if (binaryValue == null)
          throw new NullPointerException();
        this.binaryValue_ = binaryValue;
        this.bitField0 = (0x8 | this.bitField0);
        return this;
      }

      /**
       * When both values are set, the incoming BytesValue's bytes replace the held bytes, because
       * BytesValueBuilder.mergeFrom copies value whole.
       */
      public EnvelopeBuilder mergeBinaryValue(BytesValue binaryValue)
      {
        if (((0x8 & this.bitField0) == 8) && (this.binaryValue_ != BytesValue.getDefaultInstance()))
          this.binaryValue_ = BytesValue.newBuilderFrom(this.binaryValue_).mergeFrom(binaryValue).buildPartial();
        else
          this.binaryValue_ = binaryValue;
        this.bitField0 = (0x8 | this.bitField0);
        return this;
      }

      public boolean hasBinaryValue()
      {
        return (0x8 & this.bitField0) == 8;
      }

      public BytesValue getBinaryValue()
      {
        return this.binaryValue_;
      }

      /**
       * Combines through RequestBuilder.build, which does not test isInitialized, so a Request
       * without a status still merges here. The incoming status and message replace the held ones,
       * and its resolution merges into the held resolution.
       */
      public EnvelopeBuilder mergeRequest(Request request)
      {
        if (((0x10 & this.bitField0) == 16) && (this.request_ != Request.getDefaultInstance()))
          this.request_ = Request.newBuilderFrom(this.request_).mergeFrom(request).build();
        else
          this.request_ = request;
        this.bitField0 = (0x10 | this.bitField0);
        return this;
      }

      public boolean hasRequest()
      {
        return (0x10 & this.bitField0) == 16;
      }

      public Request getRequest()
      {
        return this.request_;
      }

      /**
       * The incoming flag and data, where set, overwrite the held ones; the data is replaced, not
       * appended.
       */
      public EnvelopeBuilder mergeFlagged(ProtocolMessages.FlaggedBytes flagged)
      {
        if (((0x20 & this.bitField0) == 32) && (this.flagged_ != ProtocolMessages.FlaggedBytes.getDefaultInstance()))
          this.flagged_ = ProtocolMessages.FlaggedBytes.newBuilderFrom(this.flagged_).mergeFrom(flagged).build();
        else
          this.flagged_ = flagged;
        this.bitField0 = (0x20 | this.bitField0);
        return this;
      }

      public boolean hasFlagged()
      {
        return (0x20 & this.bitField0) == 32;
      }

      public ProtocolMessages.FlaggedBytes getFlagged()
      {
        return this.flagged_;
      }

      /**
       * Incoming data, if set, replaces the held bytes. Nothing is concatenated, so merging
       * payloads of 10 and 20 bytes leaves the 20-byte one.
       */
      public EnvelopeBuilder mergeBytesPayload(BytesPayload bytesPayload)
      {
        if (((0x40 & this.bitField0) == 64) && (this.bytesPayload_ != BytesPayload.getDefaultInstance()))
          this.bytesPayload_ = BytesPayload.newBuilderFrom(this.bytesPayload_).mergeFrom(bytesPayload).build();
        else
          this.bytesPayload_ = bytesPayload;
        this.bitField0 = (0x40 | this.bitField0);
        return this;
      }

      /**
       * Replaces the held TextPayload and marks field 8 present.
       */
      public EnvelopeBuilder setTextPayload(TextPayload textPayload)
      {
        if (textPayload == null)
          throw new NullPointerException();
        this.textPayload_ = textPayload;
        this.bitField0 = (0x80 | this.bitField0);
        return this;
      }

      /**
       * An incoming text, if set, replaces the held text; an unset incoming text leaves the held
       * one as it is.
       */
      public EnvelopeBuilder mergeTextPayload(TextPayload textPayload)
      {
        if (((0x80 & this.bitField0) == 128) && (this.textPayload_ != TextPayload.getDefaultInstance()))
          this.textPayload_ = TextPayload.newBuilderFrom(this.textPayload_).mergeFrom(textPayload).buildPartial();
        else
          this.textPayload_ = textPayload;
        this.bitField0 = (0x80 | this.bitField0);
        return this;
      }

      /**
       * Copies each field set in other: the type by replacement and the nested messages through
       * the mergeX methods, so nested fields combine rather than being overwritten whole. Fields
       * unset in other keep this builder's values and bits. Passing the shared default instance
       * does nothing, because of the identity test.
       */
      public EnvelopeBuilder mergeFrom(Envelope other)
      {
        // The identity test is an early exit only. An Envelope built with no fields is a different
        // object, so it walks the checks below and changes nothing.
        if (other != Envelope.getDefaultInstance())
        {
          if (other.hasType())
            setType(other.getType());
          if (other.hasSession())
            mergeSession(other.getSession());
          if (other.hasAccount())
            mergeAccount(other.getAccount());
          if (other.hasBinaryValue())
            mergeBinaryValue(other.getBinaryValue());
          if (other.hasRequest())
            mergeRequest(other.getRequest());
          if (other.hasFlagged())
            mergeFlagged(other.getFlagged());
          if (other.hasBytesPayload())
            mergeBytesPayload(other.getBytesPayload());
          if (other.hasTextPayload())
            mergeTextPayload(other.getTextPayload());
        }
        return this;
      }

      /**
       * Runs buildPartial, then throws the library's uninitialized-message exception if
       * isInitialized fails, for example when setType was never called.
       */
      public Envelope build()
      {
        Envelope result = buildPartial();
        if (!result.isInitialized())
          throw newUninitializedMessageException(result);
        return result;
      }

      /**
       * Copies every field value, set or not, and only the set bits. For example, after
       * setType(PING) and setSession(s), the new Envelope gets bitField0 0x3 and carries defaults
       * for the other six fields. Later setter calls on this builder reassign its own fields, so
       * they do not reach an Envelope that has already been built.
       */
      public Envelope buildPartial()
      {
        Envelope result = new Envelope(this);
        // The bits of fromBits are tested one at a time, so any bit outside 0x1 to 0x80 is not
        // carried over.
        int fromBits = this.bitField0;
        int toBits = 0;
        // The first test assigns toBits directly because toBits is still 0; every later test ORs
        // its bit in.
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.type_ = this.type_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.session_ = this.session_;
        if ((fromBits & 0x4) == 4)
          toBits |= 4;
        result.account_ = this.account_;
        if ((fromBits & 0x8) == 8)
          toBits |= 8;
        result.binaryValue_ = this.binaryValue_;
        if ((fromBits & 0x10) == 16)
          toBits |= 16;
        result.request_ = this.request_;
        if ((fromBits & 0x20) == 32)
          toBits |= 32;
        result.flagged_ = this.flagged_;
        if ((fromBits & 0x40) == 64)
          toBits |= 64;
        result.bytesPayload_ = this.bytesPayload_;
        if ((fromBits & 0x80) == 128)
          toBits |= 128;
        result.textPayload_ = this.textPayload_;
        // The bits are stored last, after all eight fields are in place.
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Applies the same rule as Envelope.isInitialized but recomputes it on each call, with no
       * cache, because the builder can still change between calls.
       */
      @Override
      public final boolean isInitialized()
      {
        return (hasType()) && ((!hasSession()) || (getSession().isInitialized())) && ((!hasAccount()) || (getAccount().isInitialized())) && ((!hasBinaryValue()) || (getBinaryValue().isInitialized())) && ((!hasRequest()) || (getRequest().isInitialized())) && ((!hasFlagged()) || (getFlagged().isInitialized()));
      }

      /**
       * Returns an independent builder with the same values and bits via copyBuilder; nested
       * message objects are shared, as copyBuilder describes.
       */
      @Override
      public EnvelopeBuilder clone()
      {
        return copyBuilder();
      }
    }

    /**
     * Values for Envelope field 1. The second constructor argument is the wire number, running
     * from 1 for LOGIN to 7 for QUIT; the first argument is not stored.
     */
    public static enum MessageType implements Internal.EnumLite
    {
      LOGIN(0, 1),
      REMOTE_SESSION_REQUEST(1, 2),
      APPLICATION_DATA(2, 3),
      STATUS(3, 4),
      PING(4, 5),
      PONG(5, 6),
      QUIT(6, 7);

      /**
       * Lookup in the EnumLiteMap form used by the protobuf library; it simply calls forNumber.
       */
      private static Internal.EnumLiteMap<MessageType> internalValueMap = new Internal.EnumLiteMap<MessageType>()
      {
        @Override
        public MessageType findValueByNumber(int number)
        {
          return MessageType.forNumber(number);
        }
      };
      /**
       * The number written on the wire and returned by getNumber.
       */
      private final int number;

      /**
       * Keeps only the second argument. For example, PING(4, 5) stores 5, so writeTo emits 5 for
       * PING.
       */
      private MessageType(int index, int number)
      {
        this.number = number;
      }

      /**
       * Inverse of getNumber over 1 to 7. Any other value, including 0, gives null, which the
       * Envelope parser treats as an unknown value and drops.
       */
      public static MessageType forNumber(int value)
      {
        switch (value)
        {
        case 1:
          return LOGIN;
        case 2:
          return REMOTE_SESSION_REQUEST;
        case 3:
          return APPLICATION_DATA;
        case 4:
          return STATUS;
        case 5:
          return PING;
        case 6:
          return PONG;
        case 7:
          return QUIT;
        default:
          return null;
        }
      }

      public final int getNumber()
      {
        return this.number;
      }
    }
  }

  /**
   * Marker implemented by both Envelope and EnvelopeBuilder. It declares no methods of its own and
   * adds only the MessageLiteOrBuilder contract.
   */
  public static abstract interface EnvelopeOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Session carries a Resolution as field 1 (bit 0x1), which isInitialized requires, and a
   * Credentials as field 2 (bit 0x2), which is optional but must be complete when present.
   */
  public static final class Session extends GeneratedMessageLite
    implements ProtocolMessages.SessionOrBuilder
  {
    /**
     * Used by the Envelope parser for field 2 and by SessionBuilder.mergeFrom on a stream.
     * parsePartialFrom does not check completeness.
     */
    public static Parser<Session> PARSER = new AbstractParser<Session>()
    {
      @Override
      public ProtocolMessages.Session parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Session(input, extensionRegistry);
      }
    };
    /**
     * Filled by the static block below. Merge code compares against this exact object to decide
     * whether a held Session has anything to keep.
     */
    private static final Session DEFAULT_INSTANCE = new Session(true);
    /**
     * Presence bits: 0x1 for resolution and 0x2 for credentials.
     */
    private int bitField0;
    private Resolution resolution_;
    private Credentials credentials_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Uses the same tag loop as Envelope: tag 10 is field 1 and tag 18 is field 2, both
     * length-delimited. A nested message that appears twice is merged onto the first copy.
     */
    private Session(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // A Resolution seen twice: the later copy's width or height overrides the earlier one,
          // and a field absent from the later copy keeps its earlier value.
          case 10:
          {
            Resolution.ResolutionBuilder resolutionBuilder = null;
            if ((0x1 & this.bitField0) == 1)
              resolutionBuilder = this.resolution_.toBuilder();
            this.resolution_ = input.readMessage(Resolution.PARSER, extensionRegistry);
            if (resolutionBuilder != null)
            {
              resolutionBuilder.mergeFrom(this.resolution_);
              this.resolution_ = resolutionBuilder.buildPartial();
            }
            this.bitField0 = (0x1 | this.bitField0);
            break;
          }
          // Credentials seen twice: each username or password set in the later copy replaces the
          // earlier one.
          case 18:
          {
            Credentials.CredentialsBuilder credentialsBuilder = null;
            if ((0x2 & this.bitField0) == 2)
              credentialsBuilder = this.credentials_.toBuilder();
            this.credentials_ = input.readMessage(ProtocolMessages.Credentials.PARSER, extensionRegistry);
            if (credentialsBuilder != null)
            {
              credentialsBuilder.mergeFrom(this.credentials_);
              this.credentials_ = credentialsBuilder.buildPartial();
            }
            this.bitField0 = (0x2 | this.bitField0);
            break;
          }
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    /**
     * Called only by SessionBuilder.buildPartial, which fills both fields and the bits afterwards.
     */
    private Session(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Session(boolean noInit)
    {
    }

    /**
     * Returns a builder holding the prototype's set fields. Envelope's parser and
     * EnvelopeBuilder.mergeSession use it to combine two Sessions.
     */
    public static SessionBuilder newBuilderFrom(Session prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Session getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Session getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public SessionBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Session> getParserForType()
    {
      return PARSER;
    }

    /**
     * Returns an empty builder whose resolution and credentials are the default instances.
     */
    public static SessionBuilder newBuilder()
    {
      return SessionBuilder.create();
    }

    /**
     * Default instances for both nested fields, so the getters never return null.
     */
    private void initFields()
    {
      this.resolution_ = Resolution.getDefaultInstance();
      this.credentials_ = ProtocolMessages.Credentials.getDefaultInstance();
    }

    /**
     * Writes field 1 and then field 2, each only if its bit is set, with each nested message
     * behind its own length prefix.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      // Caches this Session's size and, through computeMessageSize, the sizes of both nested
      // messages before writeMessage needs them.
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeMessage(1, this.resolution_);
      if ((0x2 & this.bitField0) == 2)
        output.writeMessage(2, this.credentials_);
    }

    public boolean hasResolution()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public Resolution getResolution()
    {
      return this.resolution_;
    }

    public boolean hasCredentials()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public ProtocolMessages.Credentials getCredentials()
    {
      return this.credentials_;
    }

    /**
     * Unlike Envelope, Session requires its nested message: the resolution must be present and
     * itself have both width and height. Credentials are checked only when present. For example, a
     * Session whose Resolution has only width 800 returns false. The answer is cached.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      // Checks presence first, because the default Resolution held while the field is unset would
      // itself report false.
      if (!hasResolution())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      // Reached only when the resolution is present; a present Resolution missing its width or
      // height makes the Session incomplete.
      if (!getResolution().isInitialized())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      // A present Credentials needs both its username and its password.
      if ((hasCredentials()) && (!getCredentials().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, a Resolution of 800 by 600 is 6 bytes: a tag plus 2 varint bytes for each
     * value. Inside a Session it adds 1 tag byte and 1 length byte, so a Session holding only that
     * resolution is 8 bytes.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeMessageSize(1, this.resolution_);
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeMessageSize(2, this.credentials_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    /**
     * Delegates to newBuilderFrom, so the builder holds this Session's set fields; for the default
     * instance it is empty.
     */
    public SessionBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of Session, with a setter and a merge method for each of the two nested
     * fields. build runs the same completeness rule as Session.isInitialized before returning.
     */
    public static final class SessionBuilder extends GeneratedMessageLite.Builder<Session, Session.SessionBuilder>
      implements ProtocolMessages.SessionOrBuilder
    {
      /**
       * Uses the same bit layout as Session: 0x1 for resolution and 0x2 for credentials.
       */
      private int bitField0;
      private ProtocolMessages.Resolution resolution_ = Resolution.getDefaultInstance();
      private ProtocolMessages.Credentials credentials_ = ProtocolMessages.Credentials.getDefaultInstance();

      private SessionBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static SessionBuilder create()
      {
        return new SessionBuilder();
      }

      @Override
      public Session getDefaultInstanceForType()
      {
        return Session.getDefaultInstance();
      }

      @Override
      public SessionBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Session.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * Takes a snapshot through buildPartial, which works even while the resolution is missing,
       * and merges it into a fresh builder.
       */
      public SessionBuilder copyBuilder()
      {
        return create().mergeFrom(buildPartial());
      }

      /**
       * Replaces any held Resolution; mergeResolution is the method that combines width and height
       * field by field.
       */
      public SessionBuilder setResolution(ProtocolMessages.Resolution resolution)
      {
        if (resolution == null)
          throw new NullPointerException();
        this.resolution_ = resolution;
        this.bitField0 = (0x1 | this.bitField0);
        return this;
      }

      public boolean hasResolution()
      {
        return (0x1 & this.bitField0) == 1;
      }

      public ProtocolMessages.Resolution getResolution()
      {
        return this.resolution_;
      }

      /**
       * Replaces the held Credentials and marks field 2 present. A null argument throws before
       * anything changes.
       */
      public SessionBuilder setCredentials(ProtocolMessages.Credentials credentials)
      {
        if (credentials == null)
          throw new NullPointerException();
        this.credentials_ = credentials;
        this.bitField0 = (0x2 | this.bitField0);
        return this;
      }

      /**
       * If non-default Credentials are already held, the incoming username and password, where
       * set, overwrite them. Otherwise the argument is stored directly. The bit is set in both
       * cases.
       */
      public SessionBuilder mergeCredentials(ProtocolMessages.Credentials credentials)
      {
        if (((0x2 & this.bitField0) == 2) && (this.credentials_ != ProtocolMessages.Credentials.getDefaultInstance()))
          this.credentials_ = Credentials.newBuilderFrom(this.credentials_).mergeFrom(credentials).buildPartial();
        else
          this.credentials_ = credentials;
        this.bitField0 = (0x2 | this.bitField0);
        return this;
      }

      public boolean hasCredentials()
      {
        return (0x2 & this.bitField0) == 2;
      }

      public ProtocolMessages.Credentials getCredentials()
      {
        return this.credentials_;
      }

      /**
       * Works like mergeCredentials. For example, a held width 800 merged with an incoming
       * Resolution that sets only height 600 gives 800 by 600.
       */
      public SessionBuilder mergeResolution(ProtocolMessages.Resolution resolution)
      {
        if (((0x1 & this.bitField0) == 1) && (this.resolution_ != ProtocolMessages.Resolution.getDefaultInstance()))
          this.resolution_ = Resolution.newBuilderFrom(this.resolution_).mergeFrom(resolution).buildPartial();
        else
          this.resolution_ = resolution;
        this.bitField0 = (0x1 | this.bitField0);
        return this;
      }

      /**
       * Nested fields are merged rather than replaced, so only the parts set in other change.
       * Passing the default instance is a no-op.
       */
      public SessionBuilder mergeFrom(Session other)
      {
        if (other != Session.getDefaultInstance())
        {
          if (other.hasResolution())
            mergeResolution(other.getResolution());
          if (other.hasCredentials())
            mergeCredentials(other.getCredentials());
        }
        return this;
      }

      /**
       * Throws if the built Session has no resolution, or if either nested message is present but
       * incomplete.
       */
      public Session build()
      {
        Session result = buildPartial();
        if (!result.isInitialized())
          throw newUninitializedMessageException(result);
        return result;
      }

      /**
       * Copies both values and only the set bits into a new Session, without a completeness check.
       */
      public Session buildPartial()
      {
        Session result = new Session(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.resolution_ = this.resolution_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.credentials_ = this.credentials_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Applies the same rule as Session.isInitialized but recomputes it on every call.
       */
      @Override
      public final boolean isInitialized()
      {
        return (hasResolution()) && (getResolution().isInitialized()) && ((!hasCredentials()) || (getCredentials().isInitialized()));
      }

      @Override
      public SessionBuilder clone()
      {
        return copyBuilder();
      }
    }
  }

  public static abstract interface SessionOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Account holds a name as field 1 (bit 0x1, required), an alias as field 4 (bit 0x2) and a
   * Device as field 5 (bit 0x4). Tags for fields 2 and 3 are not handled here and fall to
   * parseUnknownField.
   */
  public static final class Account extends GeneratedMessageLite
    implements ProtocolMessages.AccountOrBuilder
  {
    public static Parser<Account> PARSER = new AbstractParser<Account>()
    {
      @Override
      public ProtocolMessages.Account parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Account(input, extensionRegistry);
      }
    };
    private static final Account DEFAULT_INSTANCE = new Account(true);
    private int bitField0;
    /**
     * Holds a String when set through the builder and a ByteString when parsed. getNameBytes
     * converts a String to UTF-8 on first use and stores the bytes back into this field.
     */
    private Object name_;
    private Object alias_;
    /**
     * Present only when bit 0x4 is set; otherwise it holds Device's default instance.
     */
    private Device device_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 10 (field 1), tag 34 (field 4) and tag 42 (field 5). A later name or alias
     * replaces an earlier one, while a repeated Device is merged.
     */
    private Account(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // The name is read as raw bytes and stored as a ByteString. The bytes are not decoded
          // here, so getNameBytes returns them unchanged.
          case 10:
            this.bitField0 = (0x1 | this.bitField0);
            this.name_ = input.readBytes();
            break;
          // Tag 34 is field 4 with the length-delimited type (4 << 3 | 2). Its presence bit is 0x2
          // even though the field number is 4.
          case 34:
            this.bitField0 = (0x2 | this.bitField0);
            this.alias_ = input.readBytes();
            break;
          // Tag 42 is field 5. A repeated Device merges onto the earlier one through
          // DeviceBuilder.build, which keeps the result even if its Connection is incomplete.
          case 42:
          {
            Device.DeviceBuilder deviceBuilder = null;
            if ((0x4 & this.bitField0) == 4)
              deviceBuilder = this.device_.toBuilder();
            this.device_ = input.readMessage(ProtocolMessages.Device.PARSER, extensionRegistry);
            if (deviceBuilder != null)
            {
              deviceBuilder.mergeFrom(this.device_);
              this.device_ = deviceBuilder.build();
            }
            this.bitField0 = (0x4 | this.bitField0);
            break;
          }
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Account(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    /**
     * Used only for DEFAULT_INSTANCE, whose fields the static block then fills.
     */
    private Account(boolean noInit)
    {
    }

    /**
     * Returns a builder holding the prototype's set name, alias and device.
     * EnvelopeBuilder.mergeAccount and toBuilder rely on it.
     */
    public static AccountBuilder newBuilderFrom(Account prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Account getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Account getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public AccountBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Account> getParserForType()
    {
      return PARSER;
    }

    public static AccountBuilder newBuilder()
    {
      return AccountBuilder.create();
    }

    /**
     * Defaults are empty strings and Device's default instance. An unset name therefore yields
     * zero bytes from getNameBytes, but hasName stays false.
     */
    private void initFields()
    {
      this.name_ = "";
      this.alias_ = "";
      this.device_ = ProtocolMessages.Device.getDefaultInstance();
    }

    /**
     * Writes name, alias and device as fields 1, 4 and 5, the same numbers the parser accepts, so
     * a written Account reads back with the same fields.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeBytes(1, getNameBytes());
      if ((0x2 & this.bitField0) == 2)
        output.writeBytes(4, getAliasBytes());
      if ((0x4 & this.bitField0) == 4)
        output.writeMessage(5, this.device_);
    }

    public boolean hasName()
    {
      return (0x1 & this.bitField0) == 1;
    }

    /**
     * Converts a held String to UTF-8 the first time it is called and caches the bytes in name_,
     * so later size and write calls do not encode again. For example, "abc" becomes 3 bytes, and a
     * name with a two-byte UTF-8 character counts 2 bytes for it.
     */
    public ByteString getNameBytes()
    {
      // The field is read once into a local, so the type test and the cast below act on the same
      // object.
      Object ref = this.name_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.name_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    public boolean hasAlias()
    {
      return (0x2 & this.bitField0) == 2;
    }

    /**
     * Same lazy String-to-UTF-8 conversion as getNameBytes, applied to the alias.
     */
    public ByteString getAliasBytes()
    {
      Object ref = this.alias_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.alias_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    public boolean hasDevice()
    {
      return (0x4 & this.bitField0) == 4;
    }

    public ProtocolMessages.Device getDevice()
    {
      return this.device_;
    }

    /**
     * The name must be present; any present Device must be complete, which in practice means any
     * Connection it holds has transport, host and port. The answer is cached after the first call.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      // Only the bit is tested, so a name set to the empty string passes.
      if (!hasName())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      // The Device check is skipped when the bit is clear, because the default Device held in that
      // case would pass anyway but has no data.
      if ((hasDevice()) && (!getDevice().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, a name "abc" costs 1 tag byte, 1 length byte and 3 bytes of data, 5 in total.
     * The getNameBytes call made here also caches the UTF-8 form that writeTo then reuses.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeBytesSize(1, getNameBytes());
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeBytesSize(4, getAliasBytes());
        if ((0x4 & this.bitField0) == 4)
          size += CodedOutputStream.computeMessageSize(5, this.device_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public AccountBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of Account. It has setters for the name and alias and a merge method for
     * the device; build requires the name and a complete device when present.
     */
    public static final class AccountBuilder extends GeneratedMessageLite.Builder<Account, Account.AccountBuilder>
      implements ProtocolMessages.AccountOrBuilder
    {
      private int bitField0;
      /**
       * String or ByteString, like Account.name_. setName stores a String, while mergeFrom copies
       * whichever form the source Account holds.
       */
      private Object name_ = "";
      private Object alias_ = "";
      private ProtocolMessages.Device device_ = Device.getDefaultInstance();

      private AccountBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static AccountBuilder create()
      {
        return new AccountBuilder();
      }

      @Override
      public Account getDefaultInstanceForType()
      {
        return Account.getDefaultInstance();
      }

      @Override
      public AccountBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Account.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      public AccountBuilder copyBuilder()
      {
        return create().mergeFrom(buildPartial());
      }

      /**
       * Stores the String as given. The conversion to UTF-8 happens later, in the built Account's
       * getNameBytes. Null is rejected before the bit is set.
       */
      public AccountBuilder setName(String name)
      {
        if (name == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.name_ = name;
        return this;
      }

      public boolean hasName()
      {
        return (0x1 & this.bitField0) == 1;
      }

      /**
       * Same as setName but for field 4, using bit 0x2.
       */
      public AccountBuilder setAlias(String alias)
      {
        if (alias == null)
          throw new NullPointerException();
        this.bitField0 = (0x2 | this.bitField0);
        this.alias_ = alias;
        return this;
      }

      /**
       * Uses the same merge rule as EnvelopeBuilder's merge methods, combining through
       * DeviceBuilder.build, which does not throw on an incomplete Connection.
       */
      public AccountBuilder mergeDevice(ProtocolMessages.Device device)
      {
        if (((0x4 & this.bitField0) == 4) && (this.device_ != ProtocolMessages.Device.getDefaultInstance()))
          this.device_ = ProtocolMessages.Device.newBuilderFrom(this.device_).mergeFrom(device).build();
        else
          this.device_ = device;
        this.bitField0 = (0x4 | this.bitField0);
        return this;
      }

      /**
       * Copies other's name and alias in their stored form, String or ByteString, with no
       * conversion, and merges its device. Fields unset in other stay as they are.
       */
      public AccountBuilder mergeFrom(Account other)
      {
        if (other != Account.getDefaultInstance())
        {
          if (other.hasName())
          {
            this.bitField0 = (0x1 | this.bitField0);
            // Reads the raw field of other directly, so a ByteString already cached by other's
            // getNameBytes is reused rather than decoded.
            this.name_ = other.name_;
          }
          if (other.hasAlias())
          {
            this.bitField0 = (0x2 | this.bitField0);
            this.alias_ = other.alias_;
          }
          if (other.hasDevice())
            mergeDevice(other.getDevice());
        }
        return this;
      }

      public Account build()
      {
        Account result = buildPartial();
        if (!result.isInitialized())
          throw newUninitializedMessageException(result);
        return result;
      }

      /**
       * Copies all three values and only the set bits; a missing name does not stop it.
       */
      public Account buildPartial()
      {
        Account result = new Account(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.name_ = this.name_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.alias_ = this.alias_;
        if ((fromBits & 0x4) == 4)
          toBits |= 4;
        result.device_ = this.device_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Recomputed on each call. As in Account, an empty-string name counts as present because
       * only the bit is tested.
       */
      @Override
      public final boolean isInitialized()
      {
        return (hasName()) && ((!hasDevice()) || (getDevice().isInitialized()));
      }

      @Override
      public AccountBuilder clone()
      {
        return copyBuilder();
      }

      public boolean hasDevice()
      {
        return (0x4 & this.bitField0) == 4;
      }

      public ProtocolMessages.Device getDevice()
      {
        return this.device_;
      }
    }
  }

  public static abstract interface AccountOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Credentials holds two required strings: username as field 1 (bit 0x1) and password as field 2
   * (bit 0x2). Each is stored as a String or ByteString in the same way as Account.name_.
   */
  public static final class Credentials extends GeneratedMessageLite
    implements ProtocolMessages.CredentialsOrBuilder
  {
    public static Parser<Credentials> PARSER = new AbstractParser<Credentials>()
    {
      @Override
      public ProtocolMessages.Credentials parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Credentials(input, extensionRegistry);
      }
    };
    private static final Credentials DEFAULT_INSTANCE = new Credentials(true);
    private int bitField0;
    /**
     * String when set through the builder and ByteString when parsed; getUsernameBytes caches the
     * UTF-8 form here.
     */
    private Object username_;
    private Object password_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 10 (field 1) and tag 18 (field 2), both as raw bytes. A repeated field replaces
     * the earlier value.
     */
    private Credentials(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // A later username replaces an earlier one; the two are not merged.
          case 10:
            this.bitField0 = (0x1 | this.bitField0);
            this.username_ = input.readBytes();
            break;
          // The password bytes are stored as read, with no decoding.
          case 18:
            this.bitField0 = (0x2 | this.bitField0);
            this.password_ = input.readBytes();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Credentials(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Credentials(boolean noInit)
    {
    }

    public static CredentialsBuilder newBuilderFrom(Credentials prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Credentials getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Credentials getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public CredentialsBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Credentials> getParserForType()
    {
      return PARSER;
    }

    public static CredentialsBuilder newBuilder()
    {
      return CredentialsBuilder.create();
    }

    /**
     * Both strings default to empty. Since the bits stay clear, isInitialized still fails for the
     * default instance.
     */
    private void initFields()
    {
      this.username_ = "";
      this.password_ = "";
    }

    /**
     * Writes username and then password, each as a tag, a length and the UTF-8 bytes, and only
     * when its bit is set.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeBytes(1, getUsernameBytes());
      if ((0x2 & this.bitField0) == 2)
        output.writeBytes(2, getPasswordBytes());
    }

    public boolean hasUsername()
    {
      return (0x1 & this.bitField0) == 1;
    }

    /**
     * Same lazy String-to-UTF-8 conversion and caching as Account.getNameBytes.
     */
    public ByteString getUsernameBytes()
    {
      Object ref = this.username_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.username_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    public boolean hasPassword()
    {
      return (0x2 & this.bitField0) == 2;
    }

    /**
     * Converts and caches the password in the same way the username getter does.
     */
    public ByteString getPasswordBytes()
    {
      Object ref = this.password_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.password_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    /**
     * Username must be present, then password, and the first missing one decides the answer. Empty
     * strings pass, since only the bits are tested. The result is cached.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      if (!hasUsername())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPassword())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, username "ab" and password "xyz" cost 1 + 1 + 2 and 1 + 1 + 3 bytes, 9 in all.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeBytesSize(1, getUsernameBytes());
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeBytesSize(2, getPasswordBytes());
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public CredentialsBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of Credentials. build throws unless both setUsername and setPassword
     * were called, or both fields came in through mergeFrom.
     */
    public static final class CredentialsBuilder extends GeneratedMessageLite.Builder<Credentials, Credentials.CredentialsBuilder>
      implements ProtocolMessages.CredentialsOrBuilder
    {
      private int bitField0;
      private Object username_ = "";
      private Object password_ = "";

      private CredentialsBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static CredentialsBuilder create()
      {
        return new CredentialsBuilder();
      }

      @Override
      public Credentials getDefaultInstanceForType()
      {
        return Credentials.getDefaultInstance();
      }

      @Override
      public CredentialsBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Credentials.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      public CredentialsBuilder copyBuilder()
      {
        return create().mergeFrom(buildPartial());
      }

      /**
       * Rejects null before touching the builder; otherwise it stores the String and marks field 1
       * present.
       */
      public CredentialsBuilder setUsername(String username)
      {
        if (username == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.username_ = username;
        return this;
      }

      public boolean hasUsername()
      {
        return (0x1 & this.bitField0) == 1;
      }

      /**
       * Same as setUsername but for field 2, using bit 0x2.
       */
      public CredentialsBuilder setPassword(String password)
      {
        if (password == null)
          throw new NullPointerException();
        this.bitField0 = (0x2 | this.bitField0);
        this.password_ = password;
        return this;
      }

      /**
       * Copies other's set fields in their stored form, String or ByteString; unset fields leave
       * this builder's values as they are.
       */
      public CredentialsBuilder mergeFrom(Credentials other)
      {
        if (other != Credentials.getDefaultInstance())
        {
          if (other.hasUsername())
          {
            this.bitField0 = (0x1 | this.bitField0);
            this.username_ = other.username_;
          }
          if (other.hasPassword())
          {
            this.bitField0 = (0x2 | this.bitField0);
            this.password_ = other.password_;
          }
        }
        return this;
      }

      /**
       * Throws the library's uninitialized-message exception if either string is missing from the
       * built result.
       */
      public Credentials build()
      {
        Credentials result = buildPartial();
        if (!result.isInitialized())
          throw newUninitializedMessageException(result);
        return result;
      }

      /**
       * Copies both values and only the set bits, with no completeness check.
       */
      public Credentials buildPartial()
      {
        Credentials result = new Credentials(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.username_ = this.username_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.password_ = this.password_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Recomputed on each call; there are no nested messages to check.
       */
      @Override
      public final boolean isInitialized()
      {
        return (hasUsername()) && (hasPassword());
      }

      @Override
      public CredentialsBuilder clone()
      {
        return copyBuilder();
      }

      public boolean hasPassword()
      {
        return (0x2 & this.bitField0) == 2;
      }
    }
  }

  public static abstract interface CredentialsOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Resolution holds a width and a height as int32 fields 1 and 2, bits 0x1 and 0x2, and
   * isInitialized requires both.
   */
  public static final class Resolution extends GeneratedMessageLite
    implements ProtocolMessages.ResolutionOrBuilder
  {
    public static Parser<Resolution> PARSER = new AbstractParser<Resolution>()
    {
      @Override
      public ProtocolMessages.Resolution parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Resolution(input, extensionRegistry);
      }
    };
    private static final Resolution DEFAULT_INSTANCE = new Resolution(true);
    private int bitField0;
    /**
     * Defaults to 0. Because hasWidth reports the bit rather than the value, a width of 0 that was
     * sent still counts as present.
     */
    private int width_;
    private int height_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 8 (field 1) and tag 16 (field 2) as varints. A repeated value replaces the earlier
     * one.
     */
    private Resolution(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // readInt32 returns the value as sent. Negative numbers and 0 are accepted, and no range
          // check is made.
          case 8:
            this.bitField0 = (0x1 | this.bitField0);
            this.width_ = input.readInt32();
            break;
          case 16:
            this.bitField0 = (0x2 | this.bitField0);
            this.height_ = input.readInt32();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Resolution(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Resolution(boolean noInit)
    {
    }

    public static ResolutionBuilder newBuilderFrom(Resolution prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Resolution getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Resolution getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public ResolutionBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Resolution> getParserForType()
    {
      return PARSER;
    }

    public static ResolutionBuilder newBuilder()
    {
      return ResolutionBuilder.create();
    }

    /**
     * Both values default to 0.
     */
    private void initFields()
    {
      this.width_ = 0;
      this.height_ = 0;
    }

    /**
     * Writes the width and then the height, each only when its bit is set.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeInt32(1, this.width_);
      if ((0x2 & this.bitField0) == 2)
        output.writeInt32(2, this.height_);
    }

    public boolean hasWidth()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public int getWidth()
    {
      return this.width_;
    }

    public boolean hasHeight()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public int getHeight()
    {
      return this.height_;
    }

    /**
     * Both width and height must be present; width is checked first. The answer is cached after
     * the first call.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      if (!hasWidth())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasHeight())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Each int32 costs a tag byte plus its varint. For example, 800 takes 2 bytes, so width 800
     * and height 600 give 6 bytes; a negative value takes 10 varint bytes, 11 with its tag.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeInt32Size(1, this.width_);
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeInt32Size(2, this.height_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public ResolutionBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of Resolution. Its build throws unless both width and height were set.
     */
    public static final class ResolutionBuilder extends GeneratedMessageLite.Builder<Resolution, Resolution.ResolutionBuilder>
      implements ProtocolMessages.ResolutionOrBuilder
    {
      private int bitField0;
      /**
       * Starts at Java's default of 0, which matches Resolution.initFields.
       */
      private int width_;
      private int height_;

      private ResolutionBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static ResolutionBuilder create()
      {
        return new ResolutionBuilder();
      }

      @Override
      public Resolution getDefaultInstanceForType()
      {
        return Resolution.getDefaultInstance();
      }

      @Override
      public ResolutionBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Resolution.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      public ResolutionBuilder copyBuilder()
      {
        return create().mergeFrom(buildPartial());
      }

      /**
       * Accepts any int, including 0 and negative values, and marks the width present.
       */
      public ResolutionBuilder setWidth(int width)
      {
        this.bitField0 = (0x1 | this.bitField0);
        this.width_ = width;
        return this;
      }

      public boolean hasWidth()
      {
        return (0x1 & this.bitField0) == 1;
      }

      /**
       * Accepts any int, including 0 and negative values, and marks the height present.
       */
      public ResolutionBuilder setHeight(int height)
      {
        this.bitField0 = (0x2 | this.bitField0);
        this.height_ = height;
        return this;
      }

      /**
       * Set fields of other overwrite this builder's values; fields unset in other stay as they
       * are.
       */
      public ResolutionBuilder mergeFrom(Resolution other)
      {
        if (other != Resolution.getDefaultInstance())
        {
          if (other.hasWidth())
            setWidth(other.getWidth());
          if (other.hasHeight())
            setHeight(other.getHeight());
        }
        return this;
      }

      /**
       * Throws if either dimension is missing from the built result.
       */
      public Resolution build()
      {
        Resolution result = buildPartial();
        if (!result.isInitialized())
          throw newUninitializedMessageException(result);
        return result;
      }

      /**
       * Copies both values and only the set bits into a new Resolution.
       */
      public Resolution buildPartial()
      {
        Resolution result = new Resolution(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.width_ = this.width_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.height_ = this.height_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Recomputed on each call from the two bits.
       */
      @Override
      public final boolean isInitialized()
      {
        return (hasWidth()) && (hasHeight());
      }

      @Override
      public ResolutionBuilder clone()
      {
        return copyBuilder();
      }

      public boolean hasHeight()
      {
        return (0x2 & this.bitField0) == 2;
      }
    }
  }

  public static abstract interface ResolutionOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Device has six optional fields: Settings (1), a LinkType enum (2), Options (3), a NamedCount
   * called counter (4), Connection (5) and an EmptyMessage called extras (6), using bits 0x1 to
   * 0x20 in that order. Only a present Connection can make the Device incomplete.
   */
  public static final class Device extends GeneratedMessageLite
    implements ProtocolMessages.DeviceOrBuilder
  {
    public static Parser<Device> PARSER = new AbstractParser<Device>()
    {
      @Override
      public ProtocolMessages.Device parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Device(input, extensionRegistry);
      }
    };
    private static final Device DEFAULT_INSTANCE = new Device(true);
    /**
     * Presence bits, one per field in field order, from 0x1 for settings to 0x20 for extras.
     */
    private int bitField0;
    private Settings settings_;
    private LinkType linkType_;
    private Options options_;
    private NamedCount counter_;
    private Connection connection_;
    /**
     * Holds an EmptyMessage, which has no fields. Only its presence bit, and on the wire its tag,
     * carry information.
     */
    private EmptyMessage extras_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tags 10, 16, 26, 34, 42 and 50 for fields 1 to 6; tag 16 is the one varint, the enum.
     * Repeated nested messages merge through their builders' build methods, none of which test
     * isInitialized.
     */
    private Device(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // A repeated Settings merges field by field, with the later copy's set values winning.
          case 10:
          {
            Settings.SettingsBuilder settingsBuilder = null;
            if ((0x1 & this.bitField0) == 1)
              settingsBuilder = this.settings_.toBuilder();
            this.settings_ = input.readMessage(Settings.PARSER, extensionRegistry);
            if (settingsBuilder != null)
            {
              settingsBuilder.mergeFrom(this.settings_);
              this.settings_ = settingsBuilder.build();
            }
            this.bitField0 = (0x1 | this.bitField0);
            break;
          }
          // A link type number outside 1 to 4 gives null from forNumber; that value is dropped and
          // bit 0x2 stays clear.
          case 16:
          {
            int value = input.readEnum();
            LinkType linkType = LinkType.forNumber(value);
            if (linkType != null)
            {
              this.bitField0 |= 2;
              this.linkType_ = linkType;
            }
            break;
          }
          // A repeated Options merges field by field; the later copy's version, label and flags,
          // where set, win.
          case 26:
          {
            Options.OptionsBuilder optionsBuilder = null;
            if ((0x4 & this.bitField0) == 4)
              optionsBuilder = this.options_.toBuilder();
            this.options_ = input.readMessage(Options.PARSER, extensionRegistry);
            if (optionsBuilder != null)
            {
              optionsBuilder.mergeFrom(this.options_);
              this.options_ = optionsBuilder.build();
            }
            this.bitField0 = (0x4 | this.bitField0);
            break;
          }
          // A repeated counter merges name and count, with the later copy's set fields winning.
          case 34:
          {
            NamedCount.NamedCountBuilder namedCountBuilder = null;
            if ((0x8 & this.bitField0) == 8)
              namedCountBuilder = this.counter_.toBuilder();
            this.counter_ = input.readMessage(NamedCount.PARSER, extensionRegistry);
            if (namedCountBuilder != null)
            {
              namedCountBuilder.mergeFrom(this.counter_);
              this.counter_ = namedCountBuilder.build();
            }
            this.bitField0 = (0x8 | this.bitField0);
            break;
          }
          // A repeated Connection merges field by field. The result is kept even if it still lacks
          // a transport, host or port, since this build does not check.
          case 42:
          {
            Connection.ConnectionBuilder connectionBuilder = null;
            if ((0x10 & this.bitField0) == 16)
              connectionBuilder = this.connection_.toBuilder();
            this.connection_ = input.readMessage(Connection.PARSER, extensionRegistry);
            if (connectionBuilder != null)
            {
              connectionBuilder.mergeFrom(this.connection_);
              this.connection_ = connectionBuilder.build();
            }
            this.bitField0 = (0x10 | this.bitField0);
            break;
          }
          // Field 6. The EmptyMessage has no content, so merging a second copy only produces
          // another empty message; the bit records that the field appeared.
          case 50:
          {
            EmptyMessage.EmptyMessageBuilder emptyMessageBuilder = null;
            if ((0x20 & this.bitField0) == 32)
              emptyMessageBuilder = this.extras_.toBuilder();
            this.extras_ = input.readMessage(EmptyMessage.PARSER, extensionRegistry);
            if (emptyMessageBuilder != null)
            {
              emptyMessageBuilder.mergeFrom(this.extras_);
              this.extras_ = emptyMessageBuilder.build();
            }
            this.bitField0 = (0x20 | this.bitField0);
            break;
          }
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Device(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Device(boolean noInit)
    {
    }

    /**
     * Returns a builder holding the prototype's set fields; AccountBuilder.mergeDevice and the
     * Account parser rely on it.
     */
    public static DeviceBuilder newBuilderFrom(Device prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Device getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Device getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public DeviceBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Device> getParserForType()
    {
      return PARSER;
    }

    public static DeviceBuilder newBuilder()
    {
      return DeviceBuilder.create();
    }

    /**
     * linkType defaults to MODEM, the value with number 1. The nested fields default to their
     * types' shared default instances.
     */
    private void initFields()
    {
      this.settings_ = Settings.getDefaultInstance();
      this.linkType_ = LinkType.MODEM;
      this.options_ = Options.getDefaultInstance();
      this.counter_ = NamedCount.getDefaultInstance();
      this.connection_ = Connection.getDefaultInstance();
      this.extras_ = EmptyMessage.getDefaultInstance();
    }

    /**
     * Writes fields 1 to 6 in order, each only when its bit is set. The link type is written as
     * its number, for example 3 for ETHERNET.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeMessage(1, this.settings_);
      if ((0x2 & this.bitField0) == 2)
        output.writeEnum(2, this.linkType_.getNumber());
      if ((0x4 & this.bitField0) == 4)
        output.writeMessage(3, this.options_);
      if ((0x8 & this.bitField0) == 8)
        output.writeMessage(4, this.counter_);
      if ((0x10 & this.bitField0) == 16)
        output.writeMessage(5, this.connection_);
      if ((0x20 & this.bitField0) == 32)
        output.writeMessage(6, this.extras_);
    }

    public boolean hasSettings()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public Settings getSettings()
    {
      return this.settings_;
    }

    public boolean hasLinkType()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public LinkType getLinkType()
    {
      return this.linkType_;
    }

    public boolean hasOptions()
    {
      return (0x4 & this.bitField0) == 4;
    }

    public Options getOptions()
    {
      return this.options_;
    }

    public boolean hasCounter()
    {
      return (0x8 & this.bitField0) == 8;
    }

    public NamedCount getCounter()
    {
      return this.counter_;
    }

    public boolean hasConnection()
    {
      return (0x10 & this.bitField0) == 16;
    }

    public Connection getConnection()
    {
      return this.connection_;
    }

    public boolean hasExtras()
    {
      return (0x20 & this.bitField0) == 32;
    }

    public EmptyMessage getExtras()
    {
      return this.extras_;
    }

    /**
     * Only a present Connection can fail this check. Settings, Options, NamedCount and
     * EmptyMessage always report initialized, and the link type is optional. For example, a
     * Connection with a transport and host but no port makes this Device, and any Account holding
     * it, incomplete. The answer is cached.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      // Skipped when bit 0x10 is clear, because the default Connection held in that case lacks all
      // three of its required fields.
      if ((hasConnection()) && (!getConnection().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, a link type of ETHERNET costs 2 bytes, and present extras cost 2 more: a tag
     * byte and a zero length byte.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeMessageSize(1, this.settings_);
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeEnumSize(2, this.linkType_.getNumber());
        if ((0x4 & this.bitField0) == 4)
          size += CodedOutputStream.computeMessageSize(3, this.options_);
        if ((0x8 & this.bitField0) == 8)
          size += CodedOutputStream.computeMessageSize(4, this.counter_);
        if ((0x10 & this.bitField0) == 16)
          size += CodedOutputStream.computeMessageSize(5, this.connection_);
        if ((0x20 & this.bitField0) == 32)
          size += CodedOutputStream.computeMessageSize(6, this.extras_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public DeviceBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of Device, whose build copies fields and bits without checking them;
     * buildPartial and copyBuilder route through build. The link type has a setter, and the five
     * nested fields are filled through their mergeX methods.
     */
    public static final class DeviceBuilder extends GeneratedMessageLite.Builder<Device, Device.DeviceBuilder>
      implements ProtocolMessages.DeviceOrBuilder
    {
      private int bitField0;
      private ProtocolMessages.Settings settings_ = Settings.getDefaultInstance();
      /**
       * Starts at MODEM, matching Device.initFields.
       */
      private ProtocolMessages.Device.LinkType linkType_ = Device.LinkType.MODEM;
      private ProtocolMessages.Options options_ = Options.getDefaultInstance();
      private ProtocolMessages.NamedCount counter_ = NamedCount.getDefaultInstance();
      private ProtocolMessages.Connection connection_ = Connection.getDefaultInstance();
      private ProtocolMessages.EmptyMessage extras_ = EmptyMessage.getDefaultInstance();

      private DeviceBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static DeviceBuilder create()
      {
        return new DeviceBuilder();
      }

      @Override
      public Device getDefaultInstanceForType()
      {
        return Device.getDefaultInstance();
      }

      /**
       * Parses a complete Device before merging, so a parse failure leaves the builder unchanged.
       */
      @Override
      public DeviceBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Device.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public Device buildPartial()
      {
        return build();
      }

      /**
       * Snapshots through build and merges the snapshot into a fresh builder; nested messages are
       * shared by reference, as in the other copyBuilder methods.
       */
      public DeviceBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * A null argument throws before the bit is set. Otherwise the held link type is replaced.
       */
      public DeviceBuilder setLinkType(Device.LinkType linkType)
      {
        if (linkType == null)
          throw new NullPointerException();
        this.bitField0 = (0x2 | this.bitField0);
        this.linkType_ = linkType;
        return this;
      }

      /**
       * If a non-default counter is held, the incoming name and count, where set, overwrite it;
       * otherwise the argument is stored. The bit is set in both cases.
       */
      public DeviceBuilder mergeCounter(NamedCount counter)
      {
        if (((0x8 & this.bitField0) == 8) && (this.counter_ != NamedCount.getDefaultInstance()))
          this.counter_ = NamedCount.newBuilderFrom(this.counter_).mergeFrom(counter).build();
        else
          this.counter_ = counter;
        this.bitField0 = (0x8 | this.bitField0);
        return this;
      }

      /**
       * The link type is replaced, and the five nested fields merge through their own merge
       * methods. Fields unset in other stay as they are.
       */
      public DeviceBuilder mergeFrom(Device other)
      {
        if (other != Device.getDefaultInstance())
        {
          if (other.hasSettings())
            mergeSettings(other.getSettings());
          if (other.hasLinkType())
            setLinkType(other.getLinkType());
          if (other.hasOptions())
            mergeOptions(other.getOptions());
          if (other.hasCounter())
            mergeCounter(other.getCounter());
          if (other.hasConnection())
            mergeConnection(other.getConnection());
          if (other.hasExtras())
            mergeExtras(other.getExtras());
        }
        return this;
      }

      /**
       * Copies all six values and only the set bits. Unlike EnvelopeBuilder.build, it never
       * throws, even when the Connection is incomplete.
       */
      public Device build()
      {
        Device result = new Device(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.settings_ = this.settings_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.linkType_ = this.linkType_;
        if ((fromBits & 0x4) == 4)
          toBits |= 4;
        result.options_ = this.options_;
        if ((fromBits & 0x8) == 8)
          toBits |= 8;
        result.counter_ = this.counter_;
        if ((fromBits & 0x10) == 16)
          toBits |= 16;
        result.connection_ = this.connection_;
        if ((fromBits & 0x20) == 32)
          toBits |= 32;
        result.extras_ = this.extras_;
        result.bitField0 = toBits;
        return result;
      }

      public boolean hasConnection()
      {
        return (0x10 & this.bitField0) == 16;
      }

      public Connection getConnection()
      {
        return this.connection_;
      }

      /**
       * If a non-default Connection is held, the incoming transport, host and port, where set,
       * overwrite it; otherwise the argument is stored directly.
       */
      public DeviceBuilder mergeConnection(Connection connection)
      {
        if (((0x10 & this.bitField0) == 16) && (this.connection_ != Connection.getDefaultInstance()))
          this.connection_ = Connection.newBuilderFrom(this.connection_).mergeFrom(connection).build();
        else
          this.connection_ = connection;
        this.bitField0 = (0x10 | this.bitField0);
        return this;
      }

      /**
       * Same merge rule as mergeConnection, applied to Options: the version, label, compressed and
       * encrypted values from the incoming Options overwrite where set.
       */
      public DeviceBuilder mergeOptions(Options options)
      {
        if (((0x4 & this.bitField0) == 4) && (this.options_ != Options.getDefaultInstance()))
          this.options_ = Options.newBuilderFrom(this.options_).mergeFrom(options).build();
        else
          this.options_ = options;
        this.bitField0 = (0x4 | this.bitField0);
        return this;
      }

      /**
       * EmptyMessageBuilder.mergeFrom copies nothing, so merging onto a held value yields a new
       * empty message. The bit is still set.
       */
      public DeviceBuilder mergeExtras(EmptyMessage extras)
      {
        if (((0x20 & this.bitField0) == 32) && (this.extras_ != EmptyMessage.getDefaultInstance()))
          this.extras_ = EmptyMessage.newBuilderFrom(this.extras_).mergeFrom(extras).build();
        else
          this.extras_ = extras;
        this.bitField0 = (0x20 | this.bitField0);
        return this;
      }

      /**
       * Recomputed on each call; only a present Connection is consulted.
       */
      @Override
      public final boolean isInitialized()
      {
        return (!hasConnection()) || (getConnection().isInitialized());
      }

      /**
       * If non-default Settings are held, the five integers from the incoming Settings overwrite
       * where set; otherwise the argument is stored.
       */
      public DeviceBuilder mergeSettings(Settings settings)
      {
        if (((0x1 & this.bitField0) == 1) && (this.settings_ != Settings.getDefaultInstance()))
          this.settings_ = Settings.newBuilderFrom(this.settings_).mergeFrom(settings).build();
        else
          this.settings_ = settings;
        this.bitField0 = (0x1 | this.bitField0);
        return this;
      }

      @Override
      public DeviceBuilder clone()
      {
        return copyBuilder();
      }
    }

    /**
     * Values for Device field 2. Wire numbers 1 to 4 are the second constructor argument, running
     * from MODEM to MI_BUS.
     */
    public static enum LinkType implements Internal.EnumLite
    {
      MODEM(0, 1),
      SERIAL(1, 2),
      ETHERNET(2, 3),
      MI_BUS(3, 4);

      private static Internal.EnumLiteMap<LinkType> internalValueMap = new Internal.EnumLiteMap<LinkType>()
      {
        @Override
        public LinkType findValueByNumber(int number)
        {
          return LinkType.forNumber(number);
        }
      };
      private final int number;

      private LinkType(int index, int number)
      {
        this.number = number;
      }

      /**
       * Inverse of getNumber over 1 to 4; any other number gives null, which the Device parser
       * drops.
       */
      public static LinkType forNumber(int value)
      {
        switch (value)
        {
        case 1:
          return MODEM;
        case 2:
          return SERIAL;
        case 3:
          return ETHERNET;
        case 4:
          return MI_BUS;
        default:
          return null;
        }
      }

      public final int getNumber()
      {
        return this.number;
      }
    }
  }

  public static abstract interface DeviceOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Options holds a Version enum (field 1), a label string (field 2) and two booleans, compressed
   * (field 3) and encrypted (field 4), using bits 0x1 to 0x8. None of them is required.
   */
  public static final class Options extends GeneratedMessageLite
    implements ProtocolMessages.OptionsOrBuilder
  {
    public static Parser<Options> PARSER = new AbstractParser<Options>()
    {
      @Override
      public ProtocolMessages.Options parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Options(input, extensionRegistry);
      }
    };
    private static final Options DEFAULT_INSTANCE = new Options(true);
    private int bitField0;
    private Version version_;
    /**
     * String or ByteString, as with the other text fields; getLabelBytes caches the UTF-8 form
     * here.
     */
    private Object label_;
    private boolean compressed_;
    private boolean encrypted_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tags 8, 18, 24 and 32 for fields 1 to 4. A repeated field replaces the earlier value.
     */
    private Options(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // A version number outside 1 to 4 gives null from forNumber; that value is dropped and
          // bit 0x1 stays clear.
          case 8:
          {
            int value = input.readEnum();
            Version version = Version.forNumber(value);
            if (version != null)
            {
              this.bitField0 |= 1;
              this.version_ = version;
            }
            break;
          }
          // Tag 18 is field 2, length-delimited. The label is kept as raw bytes until it is
          // written.
          case 18:
            this.bitField0 |= 2;
            this.label_ = input.readBytes();
            break;
          // Tag 24 is field 3 as a varint. readBool treats any non-zero value as true.
          case 24:
            this.bitField0 |= 4;
            this.compressed_ = input.readBool();
            break;
          // Tag 32 is field 4, read the same way as compressed.
          case 32:
            this.bitField0 |= 8;
            this.encrypted_ = input.readBool();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Options(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Options(boolean noInit)
    {
    }

    public static OptionsBuilder newBuilderFrom(Options prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Options getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Options getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public OptionsBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Options> getParserForType()
    {
      return PARSER;
    }

    public static OptionsBuilder newBuilder()
    {
      return OptionsBuilder.create();
    }

    /**
     * The version defaults to AUTO, the value with number 1; the label defaults to an empty string
     * and both flags to false.
     */
    private void initFields()
    {
      this.version_ = Version.AUTO;
      this.label_ = "";
      this.compressed_ = false;
      this.encrypted_ = false;
    }

    /**
     * Writes only fields whose bits are set, so a false flag that was explicitly set is still
     * written, with value 0.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeEnum(1, this.version_.getNumber());
      if ((0x2 & this.bitField0) == 2)
        output.writeBytes(2, getLabelBytes());
      if ((0x4 & this.bitField0) == 4)
        output.writeBool(3, this.compressed_);
      if ((0x8 & this.bitField0) == 8)
        output.writeBool(4, this.encrypted_);
    }

    public boolean hasVersion()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public Version getVersion()
    {
      return this.version_;
    }

    public boolean hasLabel()
    {
      return (0x2 & this.bitField0) == 2;
    }

    /**
     * Same lazy String-to-UTF-8 conversion and caching as the other byte getters.
     */
    public ByteString getLabelBytes()
    {
      Object ref = this.label_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.label_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    public boolean hasCompressed()
    {
      return (0x4 & this.bitField0) == 4;
    }

    /**
     * Returns false both when the flag is unset and when it was set to false; hasCompressed tells
     * these apart.
     */
    public boolean getCompressed()
    {
      return this.compressed_;
    }

    public boolean hasEncrypted()
    {
      return (0x8 & this.bitField0) == 8;
    }

    public boolean getEncrypted()
    {
      return this.encrypted_;
    }

    /**
     * Options has no required fields, so the first call stores 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, version V21 plus compressed true costs 2 + 2 = 4 bytes: each field is a tag
     * byte plus a one-byte varint.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeEnumSize(1, this.version_.getNumber());
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeBytesSize(2, getLabelBytes());
        if ((0x4 & this.bitField0) == 4)
          size += CodedOutputStream.computeBoolSize(3, this.compressed_);
        if ((0x8 & this.bitField0) == 8)
          size += CodedOutputStream.computeBoolSize(4, this.encrypted_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public OptionsBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of Options, with setters for the version and both flags. The label
     * reaches this builder only through mergeFrom.
     */
    public static final class OptionsBuilder extends GeneratedMessageLite.Builder<Options, Options.OptionsBuilder>
      implements ProtocolMessages.OptionsOrBuilder
    {
      private int bitField0;
      private ProtocolMessages.Options.Version version_ = Options.Version.AUTO;
      /**
       * Holds whatever form mergeFrom copied from another Options, String or ByteString, or the
       * empty-string default.
       */
      private Object label_ = "";
      private boolean compressed_;
      private boolean encrypted_;

      private OptionsBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static OptionsBuilder create()
      {
        return new OptionsBuilder();
      }

      @Override
      public Options getDefaultInstanceForType()
      {
        return Options.getDefaultInstance();
      }

      @Override
      public OptionsBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Options.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public Options buildPartial()
      {
        return build();
      }

      /**
       * Snapshots through build and merges the snapshot into a fresh builder, carrying over the
       * label in its stored form.
       */
      public OptionsBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * A null argument throws before the bit is set.
       */
      public OptionsBuilder setVersion(Options.Version version)
      {
        if (version == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.version_ = version;
        return this;
      }

      /**
       * Uses the setters for the version and flags and copies the label's raw stored form
       * directly. Fields unset in other keep this builder's values.
       */
      public OptionsBuilder mergeFrom(Options other)
      {
        if (other != Options.getDefaultInstance())
        {
          if (other.hasVersion())
            setVersion(other.getVersion());
          // Copied by reference, as String or ByteString, so the other message's cached UTF-8
          // bytes are reused.
          if (other.hasLabel())
          {
            this.bitField0 = (0x2 | this.bitField0);
            this.label_ = other.label_;
          }
          if (other.hasCompressed())
            setCompressed(other.getCompressed());
          if (other.hasEncrypted())
            setEncrypted(other.getEncrypted());
        }
        return this;
      }

      /**
       * Setting false still marks the field present, so the built Options writes field 3 with
       * value 0.
       */
      public OptionsBuilder setCompressed(boolean compressed)
      {
        this.bitField0 = (0x4 | this.bitField0);
        this.compressed_ = compressed;
        return this;
      }

      /**
       * Copies all four values and only the set bits into a new Options.
       */
      public Options build()
      {
        Options result = new Options(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.version_ = this.version_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.label_ = this.label_;
        if ((fromBits & 0x4) == 4)
          toBits |= 4;
        result.compressed_ = this.compressed_;
        if ((fromBits & 0x8) == 8)
          toBits |= 8;
        result.encrypted_ = this.encrypted_;
        result.bitField0 = toBits;
        return result;
      }

      @Override
      public final boolean isInitialized()
      {
        return true;
      }

      @Override
      public OptionsBuilder clone()
      {
        return copyBuilder();
      }

      /**
       * Works like setCompressed but for field 4, using bit 0x8.
       */
      public OptionsBuilder setEncrypted(boolean encrypted)
      {
        this.bitField0 = (0x8 | this.bitField0);
        this.encrypted_ = encrypted;
        return this;
      }
    }

    /**
     * Values for Options field 1. Wire numbers 1 to 4 are the second constructor argument, from
     * AUTO to B103.
     */
    public static enum Version implements Internal.EnumLite
    {
      AUTO(0, 1),
      V21(1, 2),
      V22(2, 3),
      B103(3, 4);

      private static Internal.EnumLiteMap<Version> internalValueMap = new Internal.EnumLiteMap<Version>()
      {
        @Override
        public Version findValueByNumber(int number)
        {
          return Version.forNumber(number);
        }
      };
      private final int number;

      private Version(int index, int number)
      {
        this.number = number;
      }

      /**
       * Inverse of getNumber over 1 to 4; any other number gives null.
       */
      public static Version forNumber(int value)
      {
        switch (value)
        {
        case 1:
          return AUTO;
        case 2:
          return V21;
        case 3:
          return V22;
        case 4:
          return B103;
        default:
          return null;
        }
      }

      public final int getNumber()
      {
        return this.number;
      }
    }
  }

  public static abstract interface OptionsOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * NamedCount holds a name string (field 1, bit 0x1) and an int32 count (field 2, bit 0x2), both
   * optional.
   */
  public static final class NamedCount extends GeneratedMessageLite
    implements ProtocolMessages.NamedCountOrBuilder
  {
    public static Parser<NamedCount> PARSER = new AbstractParser<NamedCount>()
    {
      @Override
      public ProtocolMessages.NamedCount parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.NamedCount(input, extensionRegistry);
      }
    };
    private static final NamedCount DEFAULT_INSTANCE = new NamedCount(true);
    private int bitField0;
    /**
     * String or ByteString; getNameBytes converts a String and caches the bytes here.
     */
    private Object name_;
    private int count_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 10 for the name and tag 16 for the count. A repeated field replaces the earlier
     * value.
     */
    private NamedCount(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // The name is kept as raw bytes.
          case 10:
            this.bitField0 |= 1;
            this.name_ = input.readBytes();
            break;
          // Any int32 is accepted, including 0 and negative values.
          case 16:
            this.bitField0 |= 2;
            this.count_ = input.readInt32();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private NamedCount(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private NamedCount(boolean noInit)
    {
    }

    public static NamedCountBuilder newBuilderFrom(NamedCount prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static NamedCount getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public NamedCount getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public NamedCountBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<NamedCount> getParserForType()
    {
      return PARSER;
    }

    public static NamedCountBuilder newBuilder()
    {
      return NamedCountBuilder.create();
    }

    /**
     * Defaults are an empty name and a count of 0.
     */
    private void initFields()
    {
      this.name_ = "";
      this.count_ = 0;
    }

    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeBytes(1, getNameBytes());
      if ((0x2 & this.bitField0) == 2)
        output.writeInt32(2, this.count_);
    }

    public boolean hasName()
    {
      return (0x1 & this.bitField0) == 1;
    }

    /**
     * Same lazy String-to-UTF-8 conversion and caching as the other byte getters.
     */
    public ByteString getNameBytes()
    {
      Object ref = this.name_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.name_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    public boolean hasCount()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public int getCount()
    {
      return this.count_;
    }

    /**
     * NamedCount has no required fields, so this always returns true after caching 1.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, a present count of 0 still costs 2 bytes, a tag and a one-byte zero, because
     * presence is decided by the bit and not by the value.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeBytesSize(1, getNameBytes());
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeInt32Size(2, this.count_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public NamedCountBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of NamedCount. The count has a setter, and the name is filled only
     * through mergeFrom.
     */
    public static final class NamedCountBuilder extends GeneratedMessageLite.Builder<NamedCount, NamedCount.NamedCountBuilder>
      implements ProtocolMessages.NamedCountOrBuilder
    {
      private int bitField0;
      private Object name_ = "";
      private int count_;

      private NamedCountBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static NamedCountBuilder create()
      {
        return new NamedCountBuilder();
      }

      @Override
      public NamedCount getDefaultInstanceForType()
      {
        return NamedCount.getDefaultInstance();
      }

      @Override
      public NamedCountBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(NamedCount.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public NamedCount buildPartial()
      {
        return build();
      }

      public NamedCountBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * Any int is accepted. Setting 0 still marks the count present, so it will be written.
       */
      public NamedCountBuilder setCount(int count)
      {
        this.bitField0 = (0x2 | this.bitField0);
        this.count_ = count;
        return this;
      }

      /**
       * The name is copied in its stored form and the count goes through setCount; unset fields of
       * other leave this builder's values alone.
       */
      public NamedCountBuilder mergeFrom(NamedCount other)
      {
        if (other != NamedCount.getDefaultInstance())
        {
          if (other.hasName())
          {
            this.bitField0 = (0x1 | this.bitField0);
            this.name_ = other.name_;
          }
          if (other.hasCount())
            setCount(other.getCount());
        }
        return this;
      }

      /**
       * Copies both values and only the set bits into a new NamedCount.
       */
      public NamedCount build()
      {
        NamedCount result = new NamedCount(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.name_ = this.name_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.count_ = this.count_;
        result.bitField0 = toBits;
        return result;
      }

      @Override
      public final boolean isInitialized()
      {
        return true;
      }

      @Override
      public NamedCountBuilder clone()
      {
        return copyBuilder();
      }
    }
  }

  public static abstract interface NamedCountOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Connection holds a Transport enum (field 1), a host string (field 2) and a port int32 (field
   * 3), using bits 0x1 to 0x4. isInitialized requires all three.
   */
  public static final class Connection extends GeneratedMessageLite
    implements ProtocolMessages.ConnectionOrBuilder
  {
    public static Parser<Connection> PARSER = new AbstractParser<Connection>()
    {
      @Override
      public ProtocolMessages.Connection parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Connection(input, extensionRegistry);
      }
    };
    private static final Connection DEFAULT_INSTANCE = new Connection(true);
    private int bitField0;
    /**
     * Defaults to TCP, so getTransport returns TCP even when the field is unset; hasTransport
     * tells the two cases apart.
     */
    private Transport transport_;
    private Object host_;
    private int port_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tags 8, 18 and 24 for fields 1 to 3. A repeated field replaces the earlier value.
     */
    private Connection(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // A transport number other than 1 or 2 gives null; that value is dropped and bit 0x1
          // stays clear, which later makes isInitialized false.
          case 8:
          {
            int value = input.readEnum();
            Transport transport = Transport.forNumber(value);
            if (transport != null)
            {
              this.bitField0 |= 1;
              this.transport_ = transport;
            }
            break;
          }
          // The host is kept as raw bytes, with no decoding or validation.
          case 18:
            this.bitField0 |= 2;
            this.host_ = input.readBytes();
            break;
          // The port is read as any int32; there is no range check, so 0 and negative values are
          // stored.
          case 24:
            this.bitField0 |= 4;
            this.port_ = input.readInt32();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Connection(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Connection(boolean noInit)
    {
    }

    public static ConnectionBuilder newBuilderFrom(Connection prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Connection getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Connection getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public ConnectionBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Connection> getParserForType()
    {
      return PARSER;
    }

    public static ConnectionBuilder newBuilder()
    {
      return ConnectionBuilder.create();
    }

    /**
     * Defaults are TCP, an empty host and port 0. None of their bits is set.
     */
    private void initFields()
    {
      this.transport_ = Transport.TCP;
      this.host_ = "";
      this.port_ = 0;
    }

    /**
     * Writes the transport, host and port in that order, each only when its bit is set.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeEnum(1, this.transport_.getNumber());
      if ((0x2 & this.bitField0) == 2)
        output.writeBytes(2, getHostBytes());
      if ((0x4 & this.bitField0) == 4)
        output.writeInt32(3, this.port_);
    }

    public boolean hasTransport()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public Transport getTransport()
    {
      return this.transport_;
    }

    public boolean hasHost()
    {
      return (0x2 & this.bitField0) == 2;
    }

    /**
     * Same lazy String-to-UTF-8 conversion and caching as the other byte getters.
     */
    public ByteString getHostBytes()
    {
      Object ref = this.host_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.host_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    public boolean hasPort()
    {
      return (0x4 & this.bitField0) == 4;
    }

    public int getPort()
    {
      return this.port_;
    }

    /**
     * Checks transport, then host, then port, and the first missing one decides false. An explicit
     * TCP counts as present even though TCP is also the value returned when the field is unset.
     * The answer is cached.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      if (!hasTransport())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasHost())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if (!hasPort())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, TCP (number 1) costs 2 bytes, a 9-byte host costs 1 + 1 + 9 = 11, and port 443
     * costs 1 + 2 = 3, since 443 needs a two-byte varint: 16 bytes in all.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeEnumSize(1, this.transport_.getNumber());
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeBytesSize(2, getHostBytes());
        if ((0x4 & this.bitField0) == 4)
          size += CodedOutputStream.computeInt32Size(3, this.port_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public ConnectionBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of Connection. The host has no setter here and comes in only through
     * mergeFrom, so a builder that receives no host via mergeFrom stays incomplete.
     */
    public static final class ConnectionBuilder extends GeneratedMessageLite.Builder<Connection, Connection.ConnectionBuilder>
      implements ProtocolMessages.ConnectionOrBuilder
    {
      private int bitField0;
      private ProtocolMessages.Connection.Transport transport_ = Connection.Transport.TCP;
      private Object host_ = "";
      private int port_;

      private ConnectionBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static ConnectionBuilder create()
      {
        return new ConnectionBuilder();
      }

      @Override
      public Connection getDefaultInstanceForType()
      {
        return Connection.getDefaultInstance();
      }

      @Override
      public ConnectionBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Connection.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public Connection buildPartial()
      {
        return build();
      }

      public ConnectionBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * A null argument throws before the bit is set.
       */
      public ConnectionBuilder setTransport(Connection.Transport transport)
      {
        if (transport == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.transport_ = transport;
        return this;
      }

      public boolean hasTransport()
      {
        return (0x1 & this.bitField0) == 1;
      }

      /**
       * The transport and port go through their setters, and the host is copied in its stored
       * form. Fields unset in other stay as they are.
       */
      public ConnectionBuilder mergeFrom(Connection other)
      {
        if (other != Connection.getDefaultInstance())
        {
          if (other.hasTransport())
            setTransport(other.getTransport());
          if (other.hasHost())
          {
            this.bitField0 = (0x2 | this.bitField0);
            this.host_ = other.host_;
          }
          if (other.hasPort())
            setPort(other.getPort());
        }
        return this;
      }

      /**
       * No range check is made: 0, negative values and values above 65535 are stored as given, and
       * each marks the port present.
       */
      public ConnectionBuilder setPort(int port)
      {
        this.bitField0 = (0x4 | this.bitField0);
        this.port_ = port;
        return this;
      }

      public boolean hasPort()
      {
        return (0x4 & this.bitField0) == 4;
      }

      /**
       * Copies the three values and only the set bits into a new Connection, even when one of them
       * is missing.
       */
      public Connection build()
      {
        Connection result = new Connection(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.transport_ = this.transport_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.host_ = this.host_;
        if ((fromBits & 0x4) == 4)
          toBits |= 4;
        result.port_ = this.port_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Recomputed on each call and true only when all three bits are set.
       */
      @Override
      public final boolean isInitialized()
      {
        return (hasTransport()) && (hasHost()) && (hasPort());
      }

      @Override
      public ConnectionBuilder clone()
      {
        return copyBuilder();
      }

      public boolean hasHost()
      {
        return (0x2 & this.bitField0) == 2;
      }
    }

    /**
     * Values for Connection field 1: TCP has number 1 and UDP has number 2.
     */
    public static enum Transport implements Internal.EnumLite
    {
      TCP(0, 1),
      UDP(1, 2);

      private static Internal.EnumLiteMap<Transport> internalValueMap = new Internal.EnumLiteMap<Transport>()
      {
        @Override
        public Transport findValueByNumber(int number)
        {
          return Transport.forNumber(number);
        }
      };
      private final int number;

      private Transport(int index, int number)
      {
        this.number = number;
      }

      /**
       * Inverse of getNumber over 1 and 2; any other number gives null.
       */
      public static Transport forNumber(int value)
      {
        switch (value)
        {
        case 1:
          return TCP;
        case 2:
          return UDP;
        default:
          return null;
        }
      }

      public final int getNumber()
      {
        return this.number;
      }
    }
  }

  public static abstract interface ConnectionOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * A message with no fields. It serializes to zero bytes and always reports itself initialized,
   * so as a nested field it contributes only its tag and a zero length.
   */
  public static final class EmptyMessage extends GeneratedMessageLite
    implements ProtocolMessages.EmptyMessageOrBuilder
  {
    public static Parser<EmptyMessage> PARSER = new AbstractParser<EmptyMessage>()
    {
      @Override
      public ProtocolMessages.EmptyMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.EmptyMessage(input, extensionRegistry);
      }
    };
    /**
     * A built EmptyMessage is a different object from this one, so identity tests elsewhere treat
     * it as non-default even though the content is the same.
     */
    private static final EmptyMessage DEFAULT_INSTANCE = new EmptyMessage(true);
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * With no fields of its own, every tag other than 0 goes to parseUnknownField.
     */
    private EmptyMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private EmptyMessage(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private EmptyMessage(boolean noInit)
    {
    }

    public static EmptyMessageBuilder newBuilderFrom(EmptyMessage prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static EmptyMessage getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public EmptyMessage getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public EmptyMessageBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<EmptyMessage> getParserForType()
    {
      return PARSER;
    }

    public static EmptyMessageBuilder newBuilder()
    {
      return EmptyMessageBuilder.create();
    }

    /**
     * Empty, because there are no fields to set to defaults.
     */
    private void initFields()
    {
    }

    /**
     * Returns a builder through newBuilderFrom; with no fields, the builder holds nothing.
     */
    public EmptyMessageBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Writes nothing. The size call only sets the memo to 0.
     */
    @Override
    public void writeTo(CodedOutputStream output)
    {
      getSerializedSize();
    }

    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * The size is always 0, and it is cached on the first call.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        this.memoizedSerializedSize = 0;
      }
      return size;
    }

    /**
     * Builder for a message with no fields. build returns a new empty instance each time.
     */
    public static final class EmptyMessageBuilder extends GeneratedMessageLite.Builder<EmptyMessage, EmptyMessage.EmptyMessageBuilder>
      implements ProtocolMessages.EmptyMessageOrBuilder
    {
      private EmptyMessageBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static EmptyMessageBuilder create()
      {
        return new EmptyMessageBuilder();
      }

      @Override
      public EmptyMessage getDefaultInstanceForType()
      {
        return EmptyMessage.getDefaultInstance();
      }

      @Override
      public EmptyMessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(EmptyMessage.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public EmptyMessage buildPartial()
      {
        return build();
      }

      public EmptyMessageBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * Has nothing to copy, so it returns this builder unchanged whatever the argument.
       */
      public EmptyMessageBuilder mergeFrom(EmptyMessage other)
      {
        if (other == EmptyMessage.getDefaultInstance())
        {
        }
        return this;
      }

      /**
       * Returns a new object on each call rather than the default instance; see the note on
       * DEFAULT_INSTANCE about identity.
       */
      public EmptyMessage build()
      {
        return new EmptyMessage(this);
      }

      /**
       * Always true, because there is nothing to require.
       */
      @Override
      public final boolean isInitialized()
      {
        return true;
      }

      @Override
      public EmptyMessageBuilder clone()
      {
        return copyBuilder();
      }
    }
  }

  public static abstract interface EmptyMessageOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Settings holds five optional int32 fields: threshold, baseline, depth, interval and offset
   * (fields 1 to 5, bits 0x1 to 0x10). threshold, depth and interval have the non-zero defaults 3,
   * 3 and 10.
   */
  public static final class Settings extends GeneratedMessageLite
    implements ProtocolMessages.SettingsOrBuilder
  {
    public static Parser<Settings> PARSER = new AbstractParser<Settings>()
    {
      @Override
      public ProtocolMessages.Settings parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Settings(input, extensionRegistry);
      }
    };
    private static final Settings DEFAULT_INSTANCE = new Settings(true);
    /**
     * Presence bits in field order: 0x1 threshold, 0x2 baseline, 0x4 depth, 0x8 interval, 0x10
     * offset.
     */
    private int bitField0;
    private int threshold_;
    private int baseline_;
    private int depth_;
    private int interval_;
    private int offset_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tags 8, 16, 24, 32 and 40, which are fields 1 to 5 as varints. A repeated field
     * replaces the earlier value.
     */
    private Settings(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // Any int32 is accepted for each of the five fields, including 0 and negative values.
          case 8:
            this.bitField0 = (0x1 | this.bitField0);
            this.threshold_ = input.readInt32();
            break;
          case 16:
            this.bitField0 = (0x2 | this.bitField0);
            this.baseline_ = input.readInt32();
            break;
          case 24:
            this.bitField0 = (0x4 | this.bitField0);
            this.depth_ = input.readInt32();
            break;
          case 32:
            this.bitField0 = (0x8 | this.bitField0);
            this.interval_ = input.readInt32();
            break;
          case 40:
            this.bitField0 = (0x10 | this.bitField0);
            this.offset_ = input.readInt32();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Settings(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Settings(boolean noInit)
    {
    }

    public static SettingsBuilder newBuilderFrom(Settings prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Settings getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Settings getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public SettingsBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Settings> getParserForType()
    {
      return PARSER;
    }

    public static SettingsBuilder newBuilder()
    {
      return SettingsBuilder.create();
    }

    /**
     * These defaults are what the getters return for unset fields. Unset fields are not written,
     * so after a round trip getThreshold gives 3 from this default rather than from the data read.
     */
    private void initFields()
    {
      this.threshold_ = 3;
      this.baseline_ = 0;
      this.depth_ = 3;
      this.interval_ = 10;
      this.offset_ = 0;
    }

    /**
     * Writes the five fields in order, each only when its bit is set, whatever its value.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeInt32(1, this.threshold_);
      if ((0x2 & this.bitField0) == 2)
        output.writeInt32(2, this.baseline_);
      if ((0x4 & this.bitField0) == 4)
        output.writeInt32(3, this.depth_);
      if ((0x8 & this.bitField0) == 8)
        output.writeInt32(4, this.interval_);
      if ((0x10 & this.bitField0) == 16)
        output.writeInt32(5, this.offset_);
    }

    /**
     * As in the other messages, a field set to its default value, for example a threshold of 3,
     * still reports present.
     */
    public boolean hasThreshold()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public int getThreshold()
    {
      return this.threshold_;
    }

    public boolean hasBaseline()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public int getBaseline()
    {
      return this.baseline_;
    }

    public boolean hasDepth()
    {
      return (0x4 & this.bitField0) == 4;
    }

    public int getDepth()
    {
      return this.depth_;
    }

    public boolean hasInterval()
    {
      return (0x8 & this.bitField0) == 8;
    }

    public int getInterval()
    {
      return this.interval_;
    }

    public boolean hasOffset()
    {
      return (0x10 & this.bitField0) == 16;
    }

    public int getOffset()
    {
      return this.offset_;
    }

    /**
     * Settings has no required fields, so this always returns true after caching 1.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * With all five fields set to their defaults, each value fits in one varint byte, so each
     * costs 2 bytes and the total is 10.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeInt32Size(1, this.threshold_);
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeInt32Size(2, this.baseline_);
        if ((0x4 & this.bitField0) == 4)
          size += CodedOutputStream.computeInt32Size(3, this.depth_);
        if ((0x8 & this.bitField0) == 8)
          size += CodedOutputStream.computeInt32Size(4, this.interval_);
        if ((0x10 & this.bitField0) == 16)
          size += CodedOutputStream.computeInt32Size(5, this.offset_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    /**
     * Returns a builder holding this message's set fields, through newBuilderFrom and mergeFrom.
     */
    public SettingsBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Builder for Settings. Every setter marks its field present. isInitialized is always true.
     */
    public static final class SettingsBuilder extends GeneratedMessageLite.Builder<Settings, Settings.SettingsBuilder>
      implements ProtocolMessages.SettingsOrBuilder
    {
      private int bitField0;
      /**
       * The 3, 3 and 10 here must track Settings.initFields.
       */
      private int threshold_ = 3;
      /**
       * Starts at Java's default of 0, matching Settings.initFields; the same holds for offset_.
       */
      private int baseline_;
      private int depth_ = 3;
      private int interval_ = 10;
      private int offset_;

      private SettingsBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static SettingsBuilder create()
      {
        return new SettingsBuilder();
      }

      @Override
      public Settings getDefaultInstanceForType()
      {
        return Settings.getDefaultInstance();
      }

      @Override
      public SettingsBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Settings.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public Settings buildPartial()
      {
        return build();
      }

      public SettingsBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * Any int is accepted. The field is marked present even when the value equals the default of
       * 3.
       */
      public SettingsBuilder setThreshold(int threshold)
      {
        this.bitField0 = (0x1 | this.bitField0);
        this.threshold_ = threshold;
        return this;
      }

      /**
       * Each set field of other is copied through its setter; unset fields leave this builder's
       * values as they are.
       */
      public SettingsBuilder mergeFrom(Settings other)
      {
        if (other != Settings.getDefaultInstance())
        {
          if (other.hasThreshold())
            setThreshold(other.getThreshold());
          if (other.hasBaseline())
            setBaseline(other.getBaseline());
          if (other.hasDepth())
            setDepth(other.getDepth());
          if (other.hasInterval())
            setInterval(other.getInterval());
          if (other.hasOffset())
            setOffset(other.getOffset());
        }
        return this;
      }

      /**
       * Any int is accepted and marks field 2 present.
       */
      public SettingsBuilder setBaseline(int baseline)
      {
        this.bitField0 = (0x2 | this.bitField0);
        this.baseline_ = baseline;
        return this;
      }

      /**
       * Copies the five values and only the set bits into a new Settings.
       */
      public Settings build()
      {
        Settings result = new Settings(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.threshold_ = this.threshold_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.baseline_ = this.baseline_;
        if ((fromBits & 0x4) == 4)
          toBits |= 4;
        result.depth_ = this.depth_;
        if ((fromBits & 0x8) == 8)
          toBits |= 8;
        result.interval_ = this.interval_;
        if ((fromBits & 0x10) == 16)
          toBits |= 16;
        result.offset_ = this.offset_;
        result.bitField0 = toBits;
        return result;
      }

      @Override
      public final boolean isInitialized()
      {
        return true;
      }

      @Override
      public SettingsBuilder clone()
      {
        return copyBuilder();
      }

      public SettingsBuilder setInterval(int interval)
      {
        this.bitField0 = (0x8 | this.bitField0);
        this.interval_ = interval;
        return this;
      }

      public SettingsBuilder setDepth(int depth)
      {
        this.bitField0 = (0x4 | this.bitField0);
        this.depth_ = depth;
        return this;
      }

      public SettingsBuilder setOffset(int offset)
      {
        this.bitField0 = (0x10 | this.bitField0);
        this.offset_ = offset;
        return this;
      }
    }
  }

  public static abstract interface SettingsOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * Request holds a Resolution (field 1, bit 0x1), a Status enum (field 2, bit 0x2, required) and
   * a message string (field 3, bit 0x4).
   */
  public static final class Request extends GeneratedMessageLite
    implements ProtocolMessages.RequestOrBuilder
  {
    public static Parser<Request> PARSER = new AbstractParser<Request>()
    {
      @Override
      public ProtocolMessages.Request parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.Request(input, extensionRegistry);
      }
    };
    private static final Request DEFAULT_INSTANCE = new Request(true);
    private int bitField0;
    private Resolution resolution_;
    private Status status_;
    /**
     * String or ByteString; getMessageBytes converts a String and caches the bytes here.
     */
    private Object message_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tags 10, 16 and 26 for fields 1 to 3. A repeated Resolution is merged, while a
     * repeated status or message replaces the earlier value.
     */
    private Request(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // A repeated Resolution is merged through buildPartial, which keeps it even if width or
          // height is missing.
          case 10:
          {
            Resolution.ResolutionBuilder resolutionBuilder = null;
            if ((0x1 & this.bitField0) == 1)
              resolutionBuilder = this.resolution_.toBuilder();
            this.resolution_ = input.readMessage(ProtocolMessages.Resolution.PARSER, extensionRegistry);
            if (resolutionBuilder != null)
            {
              resolutionBuilder.mergeFrom(this.resolution_);
              this.resolution_ = resolutionBuilder.buildPartial();
            }
            this.bitField0 = (0x1 | this.bitField0);
            break;
          }
          // A status number that forNumber does not map, such as 201, gives null; that value is
          // dropped and bit 0x2 stays clear, which later makes isInitialized false.
          case 16:
          {
            int value = input.readEnum();
            Status status = Status.forNumber(value);
            if (status != null)
            {
              this.bitField0 |= 2;
              this.status_ = status;
            }
            break;
          }
          // The message text is kept as raw bytes.
          case 26:
            this.bitField0 |= 4;
            this.message_ = input.readBytes();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private Request(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private Request(boolean noInit)
    {
    }

    public static RequestBuilder newBuilderFrom(Request prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static Request getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public Request getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public RequestBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<Request> getParserForType()
    {
      return PARSER;
    }

    public static RequestBuilder newBuilder()
    {
      return RequestBuilder.create();
    }

    /**
     * The status defaults to PROCESSING, the value with number 102. getStatus returns it for an
     * unset status, while hasStatus stays false.
     */
    private void initFields()
    {
      this.resolution_ = Resolution.getDefaultInstance();
      this.status_ = Status.PROCESSING;
      this.message_ = "";
    }

    /**
     * Writes fields 1 to 3 in order, each only when its bit is set; the status is written as its
     * number.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeMessage(1, this.resolution_);
      if ((0x2 & this.bitField0) == 2)
        output.writeEnum(2, this.status_.getNumber());
      if ((0x4 & this.bitField0) == 4)
        output.writeBytes(3, getMessageBytes());
    }

    public boolean hasResolution()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public Resolution getResolution()
    {
      return this.resolution_;
    }

    public boolean hasStatus()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public Status getStatus()
    {
      return this.status_;
    }

    public boolean hasMessage()
    {
      return (0x4 & this.bitField0) == 4;
    }

    /**
     * Same lazy String-to-UTF-8 conversion and caching as the other byte getters.
     */
    public ByteString getMessageBytes()
    {
      Object ref = this.message_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.message_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    /**
     * The status must be present, and a present Resolution must have both width and height. The
     * answer is cached.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      if (!hasStatus())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      if ((hasResolution()) && (!getResolution().isInitialized()))
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, status OK (200) costs 1 tag byte plus a two-byte varint, because 200 is above
     * 127: 3 bytes.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeMessageSize(1, this.resolution_);
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeEnumSize(2, this.status_.getNumber());
        if ((0x4 & this.bitField0) == 4)
          size += CodedOutputStream.computeBytesSize(3, getMessageBytes());
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public RequestBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Values for Request field 2. The wire numbers are the second constructor argument and are
     * sparse, from 102 to 550, with indices 0 to 16.
     */
    public static enum Status implements Internal.EnumLite
    {
      PROCESSING(0, 102),
      CLOSE_NOTIFY(1, 150),
      OK(2, 200),
      BAD_REQUEST(3, 400),
      NOT_AUTHENTICATED(4, 401),
      NOT_AUTHORIZED(5, 403),
      UNKNOWN_TERMINAL(6, 404),
      REMOTE_SERVICING_NOT_ENABLED(7, 450),
      TERMINAL_BUSY_OTHER_SESSION(8, 451),
      TERMINAL_NOT_ACTIVE(9, 452),
      REQUEST_AT_ILLEGAL_STATE(10, 453),
      UNKNOWN_REMOTE_EQUIPMENT_PRESET_TYPE(11, 454),
      TERMINAL_HANDSHAKE_EXCEPTION(12, 455),
      INTERNAL_SERVER_ERROR(13, 500),
      SERVICE_UNAVAILABLE(14, 503),
      PROTOCOL_VERSION_NOT_SUPPORTED(15, 505),
      TERMINAL_CONNECTION_CLOSED(16, 550);

      /**
       * Lookup in the EnumLiteMap form used by the protobuf library; it simply calls forNumber.
       */
      private static Internal.EnumLiteMap<Status> internalValueMap = new Internal.EnumLiteMap<Status>()
      {
        @Override
        public Status findValueByNumber(int number)
        {
          return Status.forNumber(number);
        }
      };
      private final int number;

      private Status(int index, int number)
      {
        this.number = number;
      }

      /**
       * Maps exactly the seventeen listed numbers back to their constants. Any other value, for
       * example 0 or 201, gives null.
       */
      public static Status forNumber(int value)
      {
        switch (value)
        {
        case 102:
          return PROCESSING;
        case 150:
          return CLOSE_NOTIFY;
        case 200:
          return OK;
        case 400:
          return BAD_REQUEST;
        case 401:
          return NOT_AUTHENTICATED;
        case 403:
          return NOT_AUTHORIZED;
        case 404:
          return UNKNOWN_TERMINAL;
        case 450:
          return REMOTE_SERVICING_NOT_ENABLED;
        case 451:
          return TERMINAL_BUSY_OTHER_SESSION;
        case 452:
          return TERMINAL_NOT_ACTIVE;
        case 453:
          return REQUEST_AT_ILLEGAL_STATE;
        case 454:
          return UNKNOWN_REMOTE_EQUIPMENT_PRESET_TYPE;
        case 455:
          return TERMINAL_HANDSHAKE_EXCEPTION;
        case 500:
          return INTERNAL_SERVER_ERROR;
        case 503:
          return SERVICE_UNAVAILABLE;
        case 505:
          return PROTOCOL_VERSION_NOT_SUPPORTED;
        case 550:
          return TERMINAL_CONNECTION_CLOSED;
        default:
          return null;
        }
      }

      public final int getNumber()
      {
        return this.number;
      }
    }

    /**
     * Mutable counterpart of Request. The status has a setter, the resolution is filled through
     * mergeResolution, and the message is filled only through mergeFrom.
     */
    public static final class RequestBuilder extends GeneratedMessageLite.Builder<Request, Request.RequestBuilder>
      implements ProtocolMessages.RequestOrBuilder
    {
      private int bitField0;
      /**
       * Starts at Resolution's default instance; mergeResolution tests for this exact object to
       * decide whether to combine or replace.
       */
      private ProtocolMessages.Resolution resolution_ = Resolution.getDefaultInstance();
      private ProtocolMessages.Request.Status status_ = Request.Status.PROCESSING;
      private Object message_ = "";

      private RequestBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static RequestBuilder create()
      {
        return new RequestBuilder();
      }

      @Override
      public Request getDefaultInstanceForType()
      {
        return Request.getDefaultInstance();
      }

      @Override
      public RequestBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(Request.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public Request buildPartial()
      {
        return build();
      }

      /**
       * Snapshots through build and merges the snapshot into a fresh builder. Because build does
       * not test isInitialized, a builder with no status can still be copied.
       */
      public RequestBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      public boolean hasResolution()
      {
        return (0x1 & this.bitField0) == 1;
      }

      public Resolution getResolution()
      {
        return this.resolution_;
      }

      /**
       * A null argument throws before the bit is set.
       */
      public RequestBuilder setStatus(Request.Status status)
      {
        if (status == null)
          throw new NullPointerException();
        this.bitField0 = (0x2 | this.bitField0);
        this.status_ = status;
        return this;
      }

      /**
       * The resolution is merged, the status replaced, and the message copied in its stored form.
       * Fields unset in other stay as they are.
       */
      public RequestBuilder mergeFrom(Request other)
      {
        if (other != Request.getDefaultInstance())
        {
          if (other.hasResolution())
            mergeResolution(other.getResolution());
          if (other.hasStatus())
            setStatus(other.getStatus());
          if (other.hasMessage())
          {
            this.bitField0 = (0x4 | this.bitField0);
            this.message_ = other.message_;
          }
        }
        return this;
      }

      /**
       * If a non-default Resolution is held, the incoming width and height, where set, overwrite
       * it; otherwise the argument is stored. The result comes from buildPartial, so a missing
       * dimension does not throw.
       */
      public RequestBuilder mergeResolution(Resolution resolution)
      {
        if (((0x1 & this.bitField0) == 1) && (this.resolution_ != ProtocolMessages.Resolution.getDefaultInstance()))
          this.resolution_ = Resolution.newBuilderFrom(this.resolution_).mergeFrom(resolution).buildPartial();
        else
          this.resolution_ = resolution;
        this.bitField0 = (0x1 | this.bitField0);
        return this;
      }

      /**
       * Copies the three values and only the set bits into a new Request, even when the status is
       * missing.
       */
      public Request build()
      {
        Request result = new Request(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.resolution_ = this.resolution_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.status_ = this.status_;
        if ((fromBits & 0x4) == 4)
          toBits |= 4;
        result.message_ = this.message_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Recomputed on each call: the status must be set, and a present resolution must have both
       * dimensions.
       */
      @Override
      public final boolean isInitialized()
      {
        return (hasStatus()) && ((!hasResolution()) || (getResolution().isInitialized()));
      }

      @Override
      public RequestBuilder clone()
      {
        return copyBuilder();
      }

      public boolean hasStatus()
      {
        return (0x2 & this.bitField0) == 2;
      }
    }
  }

  public static abstract interface RequestOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * FlaggedBytes holds a boolean flag (field 1, bit 0x1, required) and a byte string data (field
   * 2, bit 0x2, optional).
   */
  public static final class FlaggedBytes extends GeneratedMessageLite
    implements ProtocolMessages.FlaggedBytesOrBuilder
  {
    public static Parser<FlaggedBytes> PARSER = new AbstractParser<FlaggedBytes>()
    {
      @Override
      public ProtocolMessages.FlaggedBytes parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.FlaggedBytes(input, extensionRegistry);
      }
    };
    private static final FlaggedBytes DEFAULT_INSTANCE = new FlaggedBytes(true);
    private int bitField0;
    /**
     * Defaults to false. A flag explicitly set to false still has its bit set, so it satisfies
     * isInitialized.
     */
    private boolean flag_;
    /**
     * Stored directly as a ByteString, with no String form, so there is no lazy conversion as in
     * the text fields.
     */
    private ByteString data_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 8 for the flag and tag 18 for the data. A repeated field replaces the earlier
     * value.
     */
    private FlaggedBytes(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // readBool treats any non-zero varint as true.
          case 8:
            this.bitField0 |= 1;
            this.flag_ = input.readBool();
            break;
          case 18:
            this.bitField0 |= 2;
            this.data_ = input.readBytes();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private FlaggedBytes(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private FlaggedBytes(boolean noInit)
    {
    }

    public static FlaggedBytesBuilder newBuilderFrom(FlaggedBytes prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static FlaggedBytes getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public FlaggedBytes getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public FlaggedBytesBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<FlaggedBytes> getParserForType()
    {
      return PARSER;
    }

    public static FlaggedBytesBuilder newBuilder()
    {
      return FlaggedBytesBuilder.create();
    }

    /**
     * Defaults are false and the empty ByteString.
     */
    private void initFields()
    {
      this.flag_ = false;
      this.data_ = ByteString.EMPTY;
    }

    /**
     * Writes the flag and then the data, each only when its bit is set.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeBool(1, this.flag_);
      if ((0x2 & this.bitField0) == 2)
        output.writeBytes(2, this.data_);
    }

    public boolean hasFlag()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public boolean getFlag()
    {
      return this.flag_;
    }

    public boolean hasData()
    {
      return (0x2 & this.bitField0) == 2;
    }

    public ByteString getData()
    {
      return this.data_;
    }

    /**
     * Only the flag is required; its value does not matter. The answer is cached.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      if (!hasFlag())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, a set flag costs 2 bytes, and 100 bytes of data cost 1 tag byte, 1 length byte
     * and 100 bytes of content, so the total is 104.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeBoolSize(1, this.flag_);
        if ((0x2 & this.bitField0) == 2)
          size += CodedOutputStream.computeBytesSize(2, this.data_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public FlaggedBytesBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of FlaggedBytes. Its build never throws, so a builder without setFlag
     * still produces a message, but that message reports isInitialized false.
     */
    public static final class FlaggedBytesBuilder extends GeneratedMessageLite.Builder<FlaggedBytes, FlaggedBytes.FlaggedBytesBuilder>
      implements ProtocolMessages.FlaggedBytesOrBuilder
    {
      private int bitField0;
      /**
       * Starts at Java's default of false, matching FlaggedBytes.initFields.
       */
      private boolean flag_;
      private ByteString data_ = ByteString.EMPTY;

      private FlaggedBytesBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static FlaggedBytesBuilder create()
      {
        return new FlaggedBytesBuilder();
      }

      @Override
      public FlaggedBytes getDefaultInstanceForType()
      {
        return FlaggedBytes.getDefaultInstance();
      }

      @Override
      public FlaggedBytesBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(FlaggedBytes.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public FlaggedBytes buildPartial()
      {
        return build();
      }

      /**
       * Snapshots through build and merges the snapshot into a fresh builder; the data ByteString
       * is shared between the two builders.
       */
      public FlaggedBytesBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * Marks the flag present whether it is set to true or false.
       */
      public FlaggedBytesBuilder setFlag(boolean flag)
      {
        this.bitField0 = (0x1 | this.bitField0);
        this.flag_ = flag;
        return this;
      }

      /**
       * The flag and data, where set in other, overwrite this builder's; the data is replaced, not
       * appended.
       */
      public FlaggedBytesBuilder mergeFrom(FlaggedBytes other)
      {
        if (other != FlaggedBytes.getDefaultInstance())
        {
          if (other.hasFlag())
            setFlag(other.getFlag());
          if (other.hasData())
            setData(other.getData());
        }
        return this;
      }

      /**
       * Copies both values and only the set bits into a new FlaggedBytes.
       */
      public FlaggedBytes build()
      {
        FlaggedBytes result = new FlaggedBytes(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.flag_ = this.flag_;
        if ((fromBits & 0x2) == 2)
          toBits |= 2;
        result.data_ = this.data_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Recomputed on each call from bit 0x1 alone.
       */
      @Override
      public final boolean isInitialized()
      {
        return hasFlag();
      }

      @Override
      public FlaggedBytesBuilder clone()
      {
        return copyBuilder();
      }

      public boolean hasFlag()
      {
        return (0x1 & this.bitField0) == 1;
      }

      /**
       * Rejects null before the bit is set. An empty ByteString is accepted and still marks the
       * data present.
       */
      public FlaggedBytesBuilder setData(ByteString data)
      {
        if (data == null)
          throw new NullPointerException();
        this.bitField0 = (0x2 | this.bitField0);
        this.data_ = data;
        return this;
      }
    }
  }

  public static abstract interface FlaggedBytesOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * BytesValue holds a single required byte string as field 1 (bit 0x1). Its builder's build
   * throws when the value is missing.
   */
  public static final class BytesValue extends GeneratedMessageLite
    implements ProtocolMessages.BytesValueOrBuilder
  {
    public static Parser<BytesValue> PARSER = new AbstractParser<BytesValue>()
    {
      @Override
      public ProtocolMessages.BytesValue parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.BytesValue(input, extensionRegistry);
      }
    };
    private static final BytesValue DEFAULT_INSTANCE = new BytesValue(true);
    private int bitField0;
    /**
     * Stored directly as a ByteString. An empty value counts as present once its bit is set.
     */
    private ByteString value_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 10 as raw bytes; a repeated value replaces the earlier one.
     */
    private BytesValue(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          case 10:
            this.bitField0 |= 1;
            this.value_ = input.readBytes();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private BytesValue(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private BytesValue(boolean noInit)
    {
    }

    public static BytesValueBuilder newBuilderFrom(BytesValue prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static BytesValue getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public BytesValue getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public BytesValueBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<BytesValue> getParserForType()
    {
      return PARSER;
    }

    public static BytesValueBuilder newBuilder()
    {
      return BytesValueBuilder.create();
    }

    /**
     * The default is the empty ByteString, with the bit clear.
     */
    private void initFields()
    {
      this.value_ = ByteString.EMPTY;
    }

    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeBytes(1, this.value_);
    }

    public boolean hasValue()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public ByteString getValue()
    {
      return this.value_;
    }

    /**
     * The value must be present, even if empty. The answer is cached.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      if (!hasValue())
      {
        this.memoizedIsInitialized = 0;
        return false;
      }
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, an empty value that is set still costs 2 bytes, a tag and a zero length, and
     * 200 bytes of data cost 1 + 2 + 200 = 203.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeBytesSize(1, this.value_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public BytesValueBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of BytesValue. build throws unless setValue was called or a set value
     * came in through mergeFrom.
     */
    public static final class BytesValueBuilder extends GeneratedMessageLite.Builder<BytesValue, BytesValue.BytesValueBuilder>
      implements ProtocolMessages.BytesValueOrBuilder
    {
      private int bitField0;
      private ByteString value_ = ByteString.EMPTY;

      private BytesValueBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static BytesValueBuilder create()
      {
        return new BytesValueBuilder();
      }

      @Override
      public BytesValue getDefaultInstanceForType()
      {
        return BytesValue.getDefaultInstance();
      }

      @Override
      public BytesValueBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(BytesValue.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * Snapshots through buildPartial, so a builder without a value can still be copied without
       * throwing.
       */
      public BytesValueBuilder copyBuilder()
      {
        return create().mergeFrom(buildPartial());
      }

      /**
       * Rejects null before the bit is set, then replaces the held bytes.
       */
      public BytesValueBuilder setValue(ByteString value)
      {
        if (value == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.value_ = value;
        return this;
      }

      /**
       * Copies other's value only when other is not the default instance and has its value set.
       */
      public BytesValueBuilder mergeFrom(BytesValue other)
      {
        if ((other != BytesValue.getDefaultInstance()) && (other.hasValue()))
          setValue(other.getValue());
        return this;
      }

      /**
       * Throws the library's uninitialized-message exception when the value is missing.
       */
      public BytesValue build()
      {
        BytesValue result = buildPartial();
        if (!result.isInitialized())
          throw newUninitializedMessageException(result);
        return result;
      }

      /**
       * Copies the value and bit 0x1 into a new BytesValue, with no check.
       */
      public BytesValue buildPartial()
      {
        BytesValue result = new BytesValue(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.value_ = this.value_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Recomputed on each call from bit 0x1.
       */
      @Override
      public final boolean isInitialized()
      {
        return hasValue();
      }

      @Override
      public BytesValueBuilder clone()
      {
        return copyBuilder();
      }

      public boolean hasValue()
      {
        return (0x1 & this.bitField0) == 1;
      }
    }
  }

  public static abstract interface BytesValueOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * BytesPayload holds a single optional byte string as field 1 (bit 0x1). Nothing is required, so
   * it always reports itself initialized.
   */
  public static final class BytesPayload extends GeneratedMessageLite
    implements ProtocolMessages.BytesPayloadOrBuilder
  {
    public static Parser<BytesPayload> PARSER = new AbstractParser<BytesPayload>()
    {
      @Override
      public ProtocolMessages.BytesPayload parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.BytesPayload(input, extensionRegistry);
      }
    };
    private static final BytesPayload DEFAULT_INSTANCE = new BytesPayload(true);
    private int bitField0;
    /**
     * Stored directly as a ByteString, defaulting to the empty one.
     */
    private ByteString data_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 10 as raw bytes; a repeated value replaces the earlier one.
     */
    private BytesPayload(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          case 10:
            this.bitField0 |= 1;
            this.data_ = input.readBytes();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private BytesPayload(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private BytesPayload(boolean noInit)
    {
    }

    public static BytesPayloadBuilder newBuilderFrom(BytesPayload prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static BytesPayload getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public BytesPayload getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public BytesPayloadBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<BytesPayload> getParserForType()
    {
      return PARSER;
    }

    public static BytesPayloadBuilder newBuilder()
    {
      return BytesPayloadBuilder.create();
    }

    /**
     * The default is the empty ByteString, with the bit clear.
     */
    private void initFields()
    {
      this.data_ = ByteString.EMPTY;
    }

    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeBytes(1, this.data_);
    }

    public boolean hasData()
    {
      return (0x1 & this.bitField0) == 1;
    }

    public ByteString getData()
    {
      return this.data_;
    }

    /**
     * BytesPayload has no required fields, so the first call caches 1 and every call returns true.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * For example, 300 bytes of data cost 1 tag byte, 2 length bytes (300 is above 127) and 300
     * bytes of content, 303 in all.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeBytesSize(1, this.data_);
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public BytesPayloadBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of BytesPayload, with one setter and a merge that replaces the data.
     */
    public static final class BytesPayloadBuilder extends GeneratedMessageLite.Builder<BytesPayload, BytesPayload.BytesPayloadBuilder>
      implements ProtocolMessages.BytesPayloadOrBuilder
    {
      private int bitField0;
      private ByteString data_ = ByteString.EMPTY;

      private BytesPayloadBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static BytesPayloadBuilder create()
      {
        return new BytesPayloadBuilder();
      }

      @Override
      public BytesPayload getDefaultInstanceForType()
      {
        return BytesPayload.getDefaultInstance();
      }

      @Override
      public BytesPayloadBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(BytesPayload.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      /**
       * build() here makes the message without checking it, which is what buildPartial does.
       */
      public BytesPayload buildPartial()
      {
        return build();
      }

      /**
       * Snapshots through build and merges the snapshot into a fresh builder; the ByteString is
       * shared.
       */
      public BytesPayloadBuilder copyBuilder()
      {
        return create().mergeFrom(build());
      }

      /**
       * Rejects null before the bit is set, then replaces the held bytes.
       */
      public BytesPayloadBuilder setData(ByteString data)
      {
        if (data == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.data_ = data;
        return this;
      }

      /**
       * Copies other's data only when other is not the default instance and has its data set.
       */
      public BytesPayloadBuilder mergeFrom(BytesPayload other)
      {
        if ((other != BytesPayload.getDefaultInstance()) && (other.hasData()))
          setData(other.getData());
        return this;
      }

      /**
       * Copies the bytes and the one presence bit into a new BytesPayload.
       */
      public BytesPayload build()
      {
        BytesPayload result = new BytesPayload(this);
        // toBits is 1 exactly when bit 0x1 of the builder is set; no other bit exists to carry
        // over.
        int toBits = (this.bitField0 & 0x1) != 1 ? 0 : 1;
        result.data_ = this.data_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Always true, because there is nothing to require.
       */
      @Override
      public final boolean isInitialized()
      {
        return true;
      }

      @Override
      public BytesPayloadBuilder clone()
      {
        return copyBuilder();
      }
    }
  }

  public static abstract interface BytesPayloadOrBuilder extends MessageLiteOrBuilder
  {
  }

  /**
   * TextPayload holds a single optional text as field 1 (bit 0x1), stored as a String or a
   * ByteString. It always reports itself initialized, so its checked build never throws.
   */
  public static final class TextPayload extends GeneratedMessageLite
    implements ProtocolMessages.TextPayloadOrBuilder
  {
    public static Parser<TextPayload> PARSER = new AbstractParser<TextPayload>()
    {
      @Override
      public ProtocolMessages.TextPayload parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException
      {
        return new ProtocolMessages.TextPayload(input, extensionRegistry);
      }
    };
    private static final TextPayload DEFAULT_INSTANCE = new TextPayload(true);
    private int bitField0;
    /**
     * String when set through the builder and ByteString when parsed; getTextBytes caches the
     * UTF-8 form here.
     */
    private Object text_;
    private byte memoizedIsInitialized = -1;
    private int memoizedSerializedSize = -1;

    static
    {
      DEFAULT_INSTANCE.initFields();
    }

    /**
     * Reads tag 10 as raw bytes; a repeated value replaces the earlier one.
     */
    private TextPayload(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException
    {
      initFields();
      boolean done = false;
      try
      {
        while (!done)
        {
          int tag = input.readTag();
          switch (tag)
          {
          case 0:
            done = true;
            break;
          // The text is kept as raw bytes and is not decoded on read.
          case 10:
            this.bitField0 |= 1;
            this.text_ = input.readBytes();
            break;
          default:
            if (!parseUnknownField(input, extensionRegistry, tag))
              done = true;
            break;
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {
        throw e.setUnfinishedMessage(this);
      }
      catch (IOException e)
      {
        throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
      }
      finally
      {
        makeExtensionsImmutable();
      }
    }

    private TextPayload(GeneratedMessageLite.Builder builder)
    {
      super(builder);
    }

    private TextPayload(boolean noInit)
    {
    }

    public static TextPayloadBuilder newBuilderFrom(TextPayload prototype)
    {
      return newBuilder().mergeFrom(prototype);
    }

    public static TextPayload getDefaultInstance()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public TextPayload getDefaultInstanceForType()
    {
      return DEFAULT_INSTANCE;
    }

    @Override
    public TextPayloadBuilder newBuilderForType()
    {
      return newBuilder();
    }

    @Override
    public Parser<TextPayload> getParserForType()
    {
      return PARSER;
    }

    public static TextPayloadBuilder newBuilder()
    {
      return TextPayloadBuilder.create();
    }

    /**
     * The default is an empty String, with the bit clear.
     */
    private void initFields()
    {
      this.text_ = "";
    }

    /**
     * Writes the text as UTF-8 bytes, and only when its bit is set.
     */
    @Override
    public void writeTo(CodedOutputStream output)
      throws IOException
    {
      getSerializedSize();
      if ((0x1 & this.bitField0) == 1)
        output.writeBytes(1, getTextBytes());
    }

    public boolean hasText()
    {
      return (0x1 & this.bitField0) == 1;
    }

    /**
     * Converts a held String to UTF-8 on first use and caches the bytes. For example, "hi" becomes
     * 2 bytes and costs 4 on the wire with its tag and length.
     */
    public ByteString getTextBytes()
    {
      Object ref = this.text_;
      if (ref instanceof String)
      {
        ByteString bytes = ByteString.copyFromUtf8((String)ref);
        this.text_ = bytes;
        return bytes;
      }
      return (ByteString)ref;
    }

    /**
     * TextPayload has no required fields, so this always returns true after caching 1.
     */
    @Override
    public final boolean isInitialized()
    {
      byte initialized = this.memoizedIsInitialized;
      if (initialized != -1)
        return initialized == 1;
      this.memoizedIsInitialized = 1;
      return true;
    }

    /**
     * Calling getTextBytes here caches the UTF-8 form that writeTo then reuses.
     */
    @Override
    public int getSerializedSize()
    {
      int size = this.memoizedSerializedSize;
      if (size == -1)
      {
        size = 0;
        if ((0x1 & this.bitField0) == 1)
          size = 0 + CodedOutputStream.computeBytesSize(1, getTextBytes());
        this.memoizedSerializedSize = size;
      }
      return size;
    }

    public TextPayloadBuilder toBuilder()
    {
      return newBuilderFrom(this);
    }

    /**
     * Mutable counterpart of TextPayload. Its build runs the completeness check, which always
     * passes.
     */
    public static final class TextPayloadBuilder extends GeneratedMessageLite.Builder<TextPayload, TextPayload.TextPayloadBuilder>
      implements ProtocolMessages.TextPayloadOrBuilder
    {
      private int bitField0;
      /**
       * String after setText, or whichever form mergeFrom copied from another TextPayload.
       */
      private Object text_ = "";

      private TextPayloadBuilder()
      {
        initFields();
      }

      private void initFields()
      {
      }

      private static TextPayloadBuilder create()
      {
        return new TextPayloadBuilder();
      }

      @Override
      public TextPayload getDefaultInstanceForType()
      {
        return TextPayload.getDefaultInstance();
      }

      @Override
      public TextPayloadBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
        throws IOException
      {
        return mergeFrom(TextPayload.PARSER.parsePartialFrom(input, extensionRegistry));
      }

      public TextPayloadBuilder copyBuilder()
      {
        return create().mergeFrom(buildPartial());
      }

      /**
       * Rejects null before the bit is set. The String is stored as given and converted later, in
       * the built message.
       */
      public TextPayloadBuilder setText(String text)
      {
        if (text == null)
          throw new NullPointerException();
        this.bitField0 = (0x1 | this.bitField0);
        this.text_ = text;
        return this;
      }

      /**
       * Copies other's text in its stored form, but only when other is not the default instance
       * and has its text set.
       */
      public TextPayloadBuilder mergeFrom(TextPayload other)
      {
        if ((other != TextPayload.getDefaultInstance()) && (other.hasText()))
        {
          this.bitField0 = (0x1 | this.bitField0);
          this.text_ = other.text_;
        }
        return this;
      }

      /**
       * Builds through buildPartial and then checks isInitialized; because TextPayload has no
       * required fields, the check never throws.
       */
      public TextPayload build()
      {
        TextPayload result = buildPartial();
        if (!result.isInitialized())
          throw newUninitializedMessageException(result);
        return result;
      }

      /**
       * Copies the text and bit 0x1 into a new TextPayload.
       */
      public TextPayload buildPartial()
      {
        TextPayload result = new TextPayload(this);
        int fromBits = this.bitField0;
        int toBits = 0;
        if ((fromBits & 0x1) == 1)
          toBits = 0x1;
        result.text_ = this.text_;
        result.bitField0 = toBits;
        return result;
      }

      /**
       * Always true, matching TextPayload.isInitialized.
       */
      @Override
      public final boolean isInitialized()
      {
        return true;
      }

      @Override
      public TextPayloadBuilder clone()
      {
        return copyBuilder();
      }
    }
  }

  public static abstract interface TextPayloadOrBuilder extends MessageLiteOrBuilder
  {
  }
}
