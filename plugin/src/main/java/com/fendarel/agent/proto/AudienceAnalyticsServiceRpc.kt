/*
 * Server-side binding for AudienceAnalyticsService's eleven unary methods, all described from the
 * Audience file descriptor. Eight of them take AudienceRangeParams, two take AudiencePlayerParams
 * and one takes AudiencePlayerSearchParams, and Sources and Incidents both return AudienceCounts.
 * A server extends AudienceAnalyticsServiceImplBase and overrides what it serves. bindService
 * routes each descriptor to its method, and unimplementedUnary answers the rest.
 */
package com.fendarel.agent.proto

import com.fendarel.agent.shared.rpc.RpcBindableService
import com.fendarel.agent.shared.rpc.RpcInvocationContext
import com.fendarel.agent.shared.rpc.RpcMethodDescriptor
import com.fendarel.agent.shared.rpc.RpcServerCalls
import com.fendarel.agent.shared.rpc.RpcServiceDefinition

object AudienceAnalyticsServiceRpc {
  const val SERVICE_NAME: String = "fendarel.protocol.AudienceAnalyticsService"

  /**
   * A range-only request: Overview and the seven other range methods read the same
   * AudienceRangeParams type.
   */
  val METHOD_OVERVIEW: RpcMethodDescriptor<AudienceRangeParams, AudienceOverview> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "Overview",
      AudienceRangeParams.getDefaultInstance(),
      AudienceOverview.getDefaultInstance(),
    )

  /**
   * Sources and Incidents share AudienceCounts as their response, so a change to that message
   * affects both.
   */
  val METHOD_SOURCES: RpcMethodDescriptor<AudienceRangeParams, AudienceCounts> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "Sources",
      AudienceRangeParams.getDefaultInstance(),
      AudienceCounts.getDefaultInstance(),
    )

  /**
   * The range-based descriptors differ only in method name and response type; the request
   * prototype is always the AudienceRangeParams default instance.
   */
  val METHOD_QUALITY: RpcMethodDescriptor<AudienceRangeParams, AudienceQuality> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "Quality",
      AudienceRangeParams.getDefaultInstance(),
      AudienceQuality.getDefaultInstance(),
    )

  val METHOD_COHORTS: RpcMethodDescriptor<AudienceRangeParams, AudienceCohorts> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "Cohorts",
      AudienceRangeParams.getDefaultInstance(),
      AudienceCohorts.getDefaultInstance(),
    )

  /**
   * The second method returning AudienceCounts. Its request and response types match Sources, so
   * only the method name tells the two calls apart.
   */
  val METHOD_INCIDENTS: RpcMethodDescriptor<AudienceRangeParams, AudienceCounts> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "Incidents",
      AudienceRangeParams.getDefaultInstance(),
      AudienceCounts.getDefaultInstance(),
    )

  /**
   * The only method whose request is AudiencePlayerSearchParams.
   */
  val METHOD_PLAYER_SEARCH: RpcMethodDescriptor<AudiencePlayerSearchParams, AudiencePlayers> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "PlayerSearch",
      AudiencePlayerSearchParams.getDefaultInstance(),
      AudiencePlayers.getDefaultInstance(),
    )

  /**
   * PlayerProfile and PlayerLoginAttempts both take AudiencePlayerParams, so one request value can
   * drive either call.
   */
  val METHOD_PLAYER_PROFILE: RpcMethodDescriptor<AudiencePlayerParams, AudiencePlayerProfile> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "PlayerProfile",
      AudiencePlayerParams.getDefaultInstance(),
      AudiencePlayerProfile.getDefaultInstance(),
    )

  /**
   * FilterOptions takes the same range parameters as the aggregate queries.
   */
  val METHOD_FILTER_OPTIONS: RpcMethodDescriptor<AudienceRangeParams, AudienceFilterOptions> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "FilterOptions",
      AudienceRangeParams.getDefaultInstance(),
      AudienceFilterOptions.getDefaultInstance(),
    )

  val METHOD_SEGMENTS: RpcMethodDescriptor<AudienceRangeParams, AudienceSegments> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "Segments",
      AudienceRangeParams.getDefaultInstance(),
      AudienceSegments.getDefaultInstance(),
    )

  /**
   * Pairs with PlayerProfile on AudiencePlayerParams but returns AudienceLoginAttempts.
   */
  val METHOD_PLAYER_LOGIN_ATTEMPTS: RpcMethodDescriptor<AudiencePlayerParams, AudienceLoginAttempts> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "PlayerLoginAttempts",
      AudiencePlayerParams.getDefaultInstance(),
      AudienceLoginAttempts.getDefaultInstance(),
    )

  /**
   * The last of the eleven descriptors and the last entry that bindService registers.
   */
  val METHOD_ACTIVITY_SUBJECTS: RpcMethodDescriptor<AudienceRangeParams, AudienceActivitySubjects> =
    RpcMethodDescriptor.create(
      Audience.getDescriptor().findServiceByName("AudienceAnalyticsService"),
      "ActivitySubjects",
      AudienceRangeParams.getDefaultInstance(),
      AudienceActivitySubjects.getDefaultInstance(),
    )

  /**
   * Each suspend function matches one descriptor's request and response types, which lets
   * bindService pass it as a method reference. The descriptors, these members, the bindService
   * entries and the defaults all follow the same order.
   */
  interface AsyncService {
    suspend fun overview(context: RpcInvocationContext, request: AudienceRangeParams): AudienceOverview
    suspend fun sources(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCounts
    suspend fun quality(context: RpcInvocationContext, request: AudienceRangeParams): AudienceQuality
    suspend fun cohorts(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCohorts
    suspend fun incidents(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCounts
    suspend fun playerSearch(context: RpcInvocationContext, request: AudiencePlayerSearchParams): AudiencePlayers
    suspend fun playerProfile(context: RpcInvocationContext, request: AudiencePlayerParams): AudiencePlayerProfile
    suspend fun filterOptions(context: RpcInvocationContext, request: AudienceRangeParams): AudienceFilterOptions
    suspend fun segments(context: RpcInvocationContext, request: AudienceRangeParams): AudienceSegments
    suspend fun playerLoginAttempts(context: RpcInvocationContext, request: AudiencePlayerParams): AudienceLoginAttempts
    suspend fun activitySubjects(context: RpcInvocationContext, request: AudienceRangeParams): AudienceActivitySubjects
  }

  /**
   * Implements both RpcBindableService and AsyncService, so one subclass instance supplies both
   * the handlers and the binding.
   */
  abstract class AudienceAnalyticsServiceImplBase : RpcBindableService, AsyncService {
    /**
     * Final, so the descriptor-to-method table cannot drift. Entries are added in declaration
     * order, and each reference dispatches to the subclass override when there is one.
     */
    final override fun bindService(): RpcServiceDefinition {
      return RpcServiceDefinition.builder(SERVICE_NAME)
        .addUnary(METHOD_OVERVIEW, ::overview)
        .addUnary(METHOD_SOURCES, ::sources)
        .addUnary(METHOD_QUALITY, ::quality)
        .addUnary(METHOD_COHORTS, ::cohorts)
        .addUnary(METHOD_INCIDENTS, ::incidents)
        .addUnary(METHOD_PLAYER_SEARCH, ::playerSearch)
        .addUnary(METHOD_PLAYER_PROFILE, ::playerProfile)
        .addUnary(METHOD_FILTER_OPTIONS, ::filterOptions)
        .addUnary(METHOD_SEGMENTS, ::segments)
        .addUnary(METHOD_PLAYER_LOGIN_ATTEMPTS, ::playerLoginAttempts)
        .addUnary(METHOD_ACTIVITY_SUBJECTS, ::activitySubjects)
        .build()
    }

    /**
     * Every default below works this way: the call answers through
     * RpcServerCalls.unimplementedUnary with that method's own descriptor. A partial server thus
     * binds all eleven names but serves only the ones it overrides.
     */
    override suspend fun overview(context: RpcInvocationContext, request: AudienceRangeParams): AudienceOverview {
      return RpcServerCalls.unimplementedUnary(METHOD_OVERVIEW)
    }

    override suspend fun sources(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCounts {
      return RpcServerCalls.unimplementedUnary(METHOD_SOURCES)
    }

    override suspend fun quality(context: RpcInvocationContext, request: AudienceRangeParams): AudienceQuality {
      return RpcServerCalls.unimplementedUnary(METHOD_QUALITY)
    }

    override suspend fun cohorts(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCohorts {
      return RpcServerCalls.unimplementedUnary(METHOD_COHORTS)
    }

    /**
     * Same response type as sources, but passes METHOD_INCIDENTS rather than METHOD_SOURCES.
     */
    override suspend fun incidents(context: RpcInvocationContext, request: AudienceRangeParams): AudienceCounts {
      return RpcServerCalls.unimplementedUnary(METHOD_INCIDENTS)
    }

    override suspend fun playerSearch(context: RpcInvocationContext, request: AudiencePlayerSearchParams): AudiencePlayers {
      return RpcServerCalls.unimplementedUnary(METHOD_PLAYER_SEARCH)
    }

    /**
     * Answers for METHOD_PLAYER_PROFILE, so a server that overrides only playerSearch still
     * returns this default for profile lookups.
     */
    override suspend fun playerProfile(context: RpcInvocationContext, request: AudiencePlayerParams): AudiencePlayerProfile {
      return RpcServerCalls.unimplementedUnary(METHOD_PLAYER_PROFILE)
    }

    override suspend fun filterOptions(context: RpcInvocationContext, request: AudienceRangeParams): AudienceFilterOptions {
      return RpcServerCalls.unimplementedUnary(METHOD_FILTER_OPTIONS)
    }

    override suspend fun segments(context: RpcInvocationContext, request: AudienceRangeParams): AudienceSegments {
      return RpcServerCalls.unimplementedUnary(METHOD_SEGMENTS)
    }

    /**
     * The default for the login-attempt lookup, tied to METHOD_PLAYER_LOGIN_ATTEMPTS.
     */
    override suspend fun playerLoginAttempts(context: RpcInvocationContext, request: AudiencePlayerParams): AudienceLoginAttempts {
      return RpcServerCalls.unimplementedUnary(METHOD_PLAYER_LOGIN_ATTEMPTS)
    }

    override suspend fun activitySubjects(context: RpcInvocationContext, request: AudienceRangeParams): AudienceActivitySubjects {
      return RpcServerCalls.unimplementedUnary(METHOD_ACTIVITY_SUBJECTS)
    }
  }
}
