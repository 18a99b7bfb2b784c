/*
 * Runs the FendaRel plug-in inside the Bukkit host and checks it end to end against a dashboard
 * server on the loopback address. Each test writes config.yml, enables the plug-in and waits until
 * the agent has reported its server info. It then drives the plug-in in one of three ways: console
 * commands, a browser peer joined through the dashboard, or a TestBrowser bound straight to an RPC
 * dispatcher. Waits poll the dashboard's printed output or the host's state. After every test,
 * @AfterEach stops the host and then the dashboard.
 */
package com.fendarel.agent.bukkit

import com.fendarel.agent.bukkit.handler.PlayerDataHandler
import com.fendarel.agent.proto.AudienceAnalyticsServiceRpc
import com.fendarel.agent.proto.AudienceOverview
import com.fendarel.agent.proto.AudiencePlayerParams
import com.fendarel.agent.proto.AudiencePlayerProfile
import com.fendarel.agent.proto.AudienceRangeParams
import com.fendarel.agent.proto.Automation
import com.fendarel.agent.proto.AutomationDefinition
import com.fendarel.agent.proto.AutomationEvent
import com.fendarel.agent.proto.AutomationRef
import com.fendarel.agent.proto.AutomationServiceRpc
import com.fendarel.agent.proto.AutomationSubscribeParams
import com.fendarel.agent.proto.Capability
import com.fendarel.agent.proto.DataSource
import com.fendarel.agent.proto.DataSourceUpsertParams
import com.fendarel.agent.proto.DatabaseDeleteParams
import com.fendarel.agent.proto.DatabaseInsertParams
import com.fendarel.agent.proto.DatabaseSchemaParams
import com.fendarel.agent.proto.DatabaseSchemaResult
import com.fendarel.agent.proto.DatabaseServiceRpc
import com.fendarel.agent.proto.DatabaseTablePageParams
import com.fendarel.agent.proto.DatabaseTablePageResult
import com.fendarel.agent.proto.DatabaseValue
import com.fendarel.agent.proto.LuckPermsEditorEvent
import com.fendarel.agent.proto.LuckPermsNameParams
import com.fendarel.agent.proto.LuckPermsNode
import com.fendarel.agent.proto.LuckPermsNodeParams
import com.fendarel.agent.proto.LuckPermsServiceRpc
import com.fendarel.agent.proto.OperationOutcome
import com.fendarel.agent.proto.OperationStatus
import com.fendarel.agent.proto.PlayerAdminProfile
import com.fendarel.agent.proto.PlayerAdminServiceRpc
import com.fendarel.agent.proto.PlayerAdminTarget
import com.fendarel.agent.proto.PlayerBanParams
import com.fendarel.agent.proto.PlayerDataListEvent
import com.fendarel.agent.proto.PlayerDataProfileEvent
import com.fendarel.agent.proto.PlayerDataProfileSubscribeParams
import com.fendarel.agent.proto.PlayerDataSubscribeParams
import com.fendarel.agent.proto.PlayerKickParams
import com.fendarel.agent.proto.PlayerPardonParams
import com.fendarel.agent.proto.PlayerTeleportParams
import com.fendarel.agent.proto.RpcAction
import com.fendarel.agent.proto.SqliteDataSourceConfig
import com.fendarel.agent.proto.WorldLocation
import com.fendarel.agent.shadow.folialib.FoliaLib
import com.fendarel.agent.shadow.protobuf.Empty
import com.fendarel.agent.shadow.protobuf.Message
import com.fendarel.agent.shared.rpc.ProtocolUuid
import com.fendarel.agent.shared.rpc.RpcServiceDispatcher
import com.fendarel.agent.shared.rpc.RpcStreamManager
import com.fendarel.agent.shared.server.TestBrowser
import com.fendarel.agent.shared.store.AgentPaths
import com.fendarel.agent.shared.util.JdbcConnections
import com.fendarel.agent.stubs.bukkit.BukkitHost
import com.fendarel.agent.stubs.bukkit.FactionsStandIn
import com.fendarel.agent.stubs.bukkit.VaultStandIn
import com.fendarel.agent.stubs.dashboard.DashboardStandIn
import dev.kitteh.factions.permissible.Role
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import net.milkbowl.vault.economy.Economy
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.plugin.ServicePriority
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/** The plug-in on the Bukkit host stand-in, connecting to the dashboard stand-in on 127.0.0.1. */
class FendaRelBukkitTest {
    /**
     * JUnit injects a fresh temporary folder per test after the instance is built, so nothing
     * built in a field initializer may read it directly.
     */
    @TempDir
    lateinit var dir: Path
    /**
     * JUnit builds a new instance for each test by default, so each test gets its own dashboard,
     * and KEY is the only agent key it is given to accept.
     */
    private val dashboard = DashboardStandIn(0, listOf(KEY))
    /**
     * The port comes back from start() and is written into the config, so the plug-in reaches
     * whichever port this dashboard actually bound.
     */
    private val port = dashboard.start()
    private val host = BukkitHost()
    /**
     * Lazy, because field initializers run before the temporary folder is injected; the first use
     * inside a test resolves it against the injected folder.
     */
    private val dataFolder by lazy { dir.resolve("plugins/FendaRel") }

    @AfterEach
    fun stop() {
        // The host goes down before the dashboard. Some tests have already stopped the host, so
        // this second stop must be harmless.
        host.stop()
        dashboard.stop()
    }

    /** Points the plug-in (and its update checks) at the dashboard stand-in, then enables it. */
    private fun start(agentKey: String) {
        Files.createDirectories(dataFolder)
        Files.writeString(
            dataFolder.resolve("config.yml"),
            "agentKey: '$agentKey'\nsignalingUrl: ws://127.0.0.1:$port/ws\nupdateServerUrl: http://127.0.0.1:$port/updates\n",
        )
        host.start(dataFolder.toFile())
    }

    /**
     * Null until some agent has a server with reported info. Several tests set serverInfo back to
     * null so that this waits for a fresh report after a reload.
     */
    private fun registered() = dashboard.agents().mapNotNull { it.server?.serverInfo }.firstOrNull()

    /**
     * Polls every 50 ms. The condition is tested first, so an already true condition returns at
     * once. Otherwise the deadline is checked before each sleep, and check throws
     * IllegalStateException naming what was awaited. With the default 15 000 ms that is roughly
     * 300 polls, with one last evaluation just past the deadline.
     */
    private fun awaitTrue(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting until $what" }
            Thread.sleep(50)
        }
    }

    /**
     * With an empty key the plug-in must still enable but create no state database. The install
     * command must then both persist the key in config.yml and connect the agent.
     */
    @Test
    fun `without a key the plug-in enables and opens nothing, and install connects it`() {
        start(agentKey = "")

        assertTrue(host.plugin.isEnabled)
        assertFalse(Files.exists(AgentPaths.resolveStateDbPath(dataFolder.resolve("config.yml"))))
        host.command("fendarel install $KEY")

        awaitTrue("the agent registered") { registered() != null }
        assertTrue(Files.readString(dataFolder.resolve("config.yml")).contains(KEY))
    }

    /**
     * The probe command is registered before the plug-in starts. It records the sender's name and
     * its arguments, so the single expected entry shows the dashboard's console command ran as the
     * console with "hello" as its argument.
     */
    @Test
    fun `the dashboard's console command runs on the server console`() {
        val ran = CopyOnWriteArrayList<String>()
        host.getCommandMap().register("test", object : Command("probe", listOf()) {
            override fun execute(sender: CommandSender, label: String, args: Array<String>): Boolean {
                ran += "${sender.name}: ${args.joinToString(" ")}"
                return true
            }

            override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>) = listOf<String>()
        })
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }

        dashboard.command("console probe hello")

        assertEquals(listOf("CONSOLE: hello"), ran)
    }

    /**
     * Vault is enabled with its services unregistered, so no Economy provider exists. The server
     * info is cleared and the plug-in reloaded so the next report shows the capability left out.
     * The Economy is registered again afterwards, and enabling Chunky is the plug-in enable that
     * must make the agent retry Vault. The lookup returning a balance proves the retry happened.
     */
    @Test
    fun `an integration whose provider is missing is left out, and is tried again when another plug-in enables`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        host.enable("Vault")
        val vault = host.getPluginManager().getPlugin("Vault") as VaultStandIn
        host.getServicesManager().unregisterAll(vault)
        dashboard.agents().forEach { it.server?.serverInfo = null }
        host.command("fendarel reload")
        awaitTrue("the agent registered again") { registered() != null }
        assertFalse(Capability.CAPABILITY_VAULT_ECONOMY in registered()!!.capabilitiesList)

        host.getServicesManager().register(Economy::class.java, vault.economy, vault, ServicePriority.Normal)
        host.enable("Chunky")
        joinBrowserPeer(RpcAction.RPC_ACTION_VAULT_LOOKUP)

        assertContains(call("VaultService", "Lookup", """{"uuid": {"value": "${host.join("Steve").uniqueId}"}}"""), "\"balance\":100.0")
    }

    /**
     * No key is configured, so this uses no dashboard. A PlayerDataHandler is registered on a
     * dispatcher built here, and a TestBrowser is granted the two subscribe actions. Each
     * subscription's first event is read as its snapshot.
     */
    @Test
    fun `player data lists a joined player and reads its profile`() {
        start(agentKey = "")
        val player = host.join("Steve")
        val dispatcher = RpcServiceDispatcher(RpcStreamManager())
        PlayerDataHandler(BukkitSchedulerBridge(host.plugin, FoliaLib(host.plugin)), null).register(dispatcher)
        val browser = TestBrowser(
            dispatcher,
            RpcAction.RPC_ACTION_PLAYERDATA_SUBSCRIBE,
            RpcAction.RPC_ACTION_PLAYERDATA_PROFILE_SUBSCRIBE,
        )

        val list = browser.open("fendarel.protocol.PlayerDataService", "Subscribe", PlayerDataSubscribeParams.getDefaultInstance())
        val listed = PlayerDataListEvent.parseFrom(browser.next(list)).snapshot.playersList.single()
        val profileRequest = PlayerDataProfileSubscribeParams.newBuilder().setUuid(ProtocolUuid.toMessage(player.uniqueId)).build()
        val profile = PlayerDataProfileEvent.parseFrom(
            browser.next(browser.open("fendarel.protocol.PlayerDataService", "SubscribeProfile", profileRequest)),
        ).snapshot
        // Shut down after every value is captured and before the assertions, so a failing
        // assertion cannot leave this dispatcher running.
        dispatcher.shutdown()

        // The single listed player must be the joined one, online. The profile must report the
        // host's world and the same deaths statistic the host holds for that player.
        assertEquals("Steve" to true, listed.name to listed.isOnline)
        assertEquals("world", profile.online.world)
        assertEquals(player.getStatistic(org.bukkit.Statistic.DEATHS), profile.stats.deaths)
    }

    @Test
    fun `disable closes the connection and every thread the plug-in started`() {
        val before = agentThreads()
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }

        host.stop()

        awaitTrue("the connection closed") { dashboard.agents().isEmpty() }
        // The leftover threads are named in the message, so a timeout shows which thread outlived
        // the disable.
        awaitTrue("the plug-in's threads ended, left: ${agentThreads() - before}") { (agentThreads() - before).isEmpty() }
    }

    @Test
    fun `a browser peer adds an SQLite data source, reads its schema, inserts, pages and deletes a row`() {
        val db = dir.resolve("shop.db")
        // The table exists before the source is added, so the schema call must find exactly this
        // table with its two columns.
        JdbcConnections.open("jdbc:sqlite:$db").use { it.createStatement().execute("CREATE TABLE item (id INTEGER PRIMARY KEY, name TEXT)") }
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        assertTrue(Capability.CAPABILITY_DATABASES in registered()!!.capabilitiesList)
        val browser = browser(
            RpcAction.RPC_ACTION_DATA_SOURCE_UPSERT,
            RpcAction.RPC_ACTION_DATABASE_SCHEMA,
            RpcAction.RPC_ACTION_DATABASE_INSERT,
            RpcAction.RPC_ACTION_DATABASE_TABLE_PAGE,
            RpcAction.RPC_ACTION_DATABASE_DELETE,
        )
        fun call(method: String, request: Message) = browser.unary(DatabaseServiceRpc.SERVICE_NAME, method, request)
        // The id the upsert returns addresses the source in every later call.
        val id = DataSource.parseFrom(
            call("DataSourceUpsert", DataSourceUpsertParams.newBuilder().setLabel("shop").setSqlite(SqliteDataSourceConfig.newBuilder().setPath(db.toString())).build()),
        ).id
        val key = DatabaseValue.newBuilder().setInteger(7).build()
        val page = DatabaseTablePageParams.newBuilder().setSourceId(id).setTable("item").build()

        val schema = DatabaseSchemaResult.parseFrom(call("Schema", DatabaseSchemaParams.newBuilder().setSourceId(id).build()))
        val inserted = OperationOutcome.parseFrom(
            call("Insert", DatabaseInsertParams.newBuilder().setSourceId(id).setTable("item").putValues("id", key).putValues("name", DatabaseValue.newBuilder().setText("apple").build()).build()),
        )
        // Paged after the insert and before the delete, so exactly the inserted row must come
        // back, in column order id then name.
        val rows = DatabaseTablePageResult.parseFrom(call("TablePage", page)).rowsList
        val deleted = OperationOutcome.parseFrom(call("Delete", DatabaseDeleteParams.newBuilder().setSourceId(id).setTable("item").putKey("id", key).build()))

        assertEquals(listOf("id" to true, "name" to false), schema.tablesList.single().columnsList.map { it.name to it.primaryKey })
        assertEquals(OperationStatus.OPERATION_STATUS_OK to OperationStatus.OPERATION_STATUS_OK, inserted.status to deleted.status)
        assertEquals(listOf(listOf(key, DatabaseValue.newBuilder().setText("apple").build())), rows.map { it.valuesList })
        // A fresh page call after the delete must find the table empty again.
        assertEquals(0, DatabaseTablePageResult.parseFrom(call("TablePage", page)).rowsCount)
    }

    /**
     * Reads the plug-in's private field named dispatcher by reflection, so calls run in process
     * against the live plug-in without going through the dashboard. Renaming that field breaks
     * every test using this helper.
     */
    private fun browser(vararg actions: RpcAction): TestBrowser {
        val dispatcher = FendaRelBukkit::class.java.getDeclaredField("dispatcher").apply { isAccessible = true }
        return TestBrowser(dispatcher.get(host.plugin) as RpcServiceDispatcher, *actions)
    }

    /**
     * The probe command records only its arguments; add returns true, which serves as the
     * command's result.
     */
    @Test
    fun `a browser peer creates an automation running a console command, runs it now and sees the run`() {
        val ran = CopyOnWriteArrayList<String>()
        host.getCommandMap().register("test", object : Command("probe", listOf()) {
            override fun execute(sender: CommandSender, label: String, args: Array<String>) = ran.add(args.joinToString(" "))
            override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>) = listOf<String>()
        })
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        val browser = browser(RpcAction.RPC_ACTION_AUTOMATION_CREATE, RpcAction.RPC_ACTION_AUTOMATION_RUN_NOW, RpcAction.RPC_ACTION_AUTOMATION_SUBSCRIBE)
        val events = browser.open(AutomationServiceRpc.SERVICE_NAME, "Subscribe", AutomationSubscribeParams.getDefaultInstance())
        // The subscription's first event is a snapshot, and it must hold no automations before
        // Create.
        assertEquals(0, AutomationEvent.parseFrom(browser.next(events)).snapshot.automationsCount)

        // RunNow triggers the run directly, so the daily cron schedule is never waited on. Retries
        // and catch-up are both set to none.
        val definition = AutomationDefinition.newBuilder().setName("greet").setEnabled(true).setScheduleCronExpression("0 4 * * *")
            .setActionType("game_command").setGameCommand("probe hello").setRetryStrategy("none").setCatchUpMode("none").build()
        val created = Automation.parseFrom(browser.unary(AutomationServiceRpc.SERVICE_NAME, "Create", definition))
        val outcome = OperationOutcome.parseFrom(
            browser.unary(AutomationServiceRpc.SERVICE_NAME, "RunNow", AutomationRef.newBuilder().setId(created.id).build()),
        )

        assertEquals(OperationStatus.OPERATION_STATUS_OK, outcome.status)
        assertEquals(listOf("hello"), ran)
        // Events arrive in order: first a snapshot listing the new automation, then the run. The
        // run must name the created id, succeeded status and manual reason.
        assertEquals("greet", AutomationEvent.parseFrom(browser.next(events)).snapshot.automationsList.single().definition.name)
        val run = AutomationEvent.parseFrom(browser.next(events)).run
        assertEquals(listOf(created.id.value, "succeeded", "manual"), listOf(run.automationId.value, run.status, run.runReason))
    }

    @Test
    fun `players who joined and left show in the audience overview and a player's profile`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        val steve = host.join("Steve")
        host.leave("Steve")
        host.join("Alex")
        val browser = browser(RpcAction.RPC_ACTION_AUDIENCE_OVERVIEW, RpcAction.RPC_ACTION_AUDIENCE_PLAYER_PROFILE)
        fun overview() = AudienceOverview.parseFrom(
            browser.unary(AudienceAnalyticsServiceRpc.SERVICE_NAME, "Overview", AudienceRangeParams.getDefaultInstance()),
        )

        // Sessions are polled until both are recorded: Steve's closed one and Alex's open one.
        awaitTrue("both sessions recorded") { overview().sessions == 2L }
        val profile = AudiencePlayerProfile.parseFrom(
            browser.unary(
                AudienceAnalyticsServiceRpc.SERVICE_NAME, "PlayerProfile",
                AudiencePlayerParams.newBuilder().setPlayer(ProtocolUuid.toMessage(steve.uniqueId)).build(),
            ),
        )

        // Each overview() is a separate RPC. Both players count as new, and Steve's only session
        // must carry a leave time.
        assertEquals(2L to 2L, overview().players to overview().newPlayers)
        assertEquals("Steve", profile.player.name)
        assertTrue(profile.sessionsList.single().hasLeftAt())
    }

    @Test
    fun `a browser peer reads a player's profile, heals, teleports and kicks them, and bans and pardons a name`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        // Health is lowered to 4.0 before the browser reads the profile, so the profile must
        // report 4.0 and the heal must restore 20.0.
        val steve = host.join("Steve").apply { health = 4.0 }
        val browser = browser(
            RpcAction.RPC_ACTION_PLAYERADMIN_PROFILE,
            RpcAction.RPC_ACTION_PLAYER_HEAL,
            RpcAction.RPC_ACTION_PLAYER_TELEPORT,
            RpcAction.RPC_ACTION_PLAYER_KICK,
            RpcAction.RPC_ACTION_PLAYER_BAN,
            RpcAction.RPC_ACTION_PLAYER_PARDON,
        )
        val uuid = ProtocolUuid.toMessage(steve.uniqueId)
        val target = PlayerAdminTarget.newBuilder().setUuid(uuid).build()
        fun call(method: String, request: Message) =
            browser.unary(PlayerAdminServiceRpc.SERVICE_NAME, method, request)
        fun act(method: String, request: Message) = OperationOutcome.parseFrom(call(method, request)).message

        val profile = PlayerAdminProfile.parseFrom(call("Profile", target))
        act("Heal", target)
        val nether = WorldLocation.newBuilder().setWorld("world_nether").setX(10.0).setY(70.0).setZ(-5.0)
        act("Teleport", PlayerTeleportParams.newBuilder().setUuid(uuid).setLocation(nether).build())
        // Captured before the kick, because the kicked player goes offline. The teleport must have
        // moved him into world_nether.
        val healedAndMoved = steve.health to steve.location.world.name
        assertEquals("Kicked Steve", act("Kick", PlayerKickParams.newBuilder().setUuid(uuid).setReason("Take a break").build()))
        act("Ban", PlayerBanParams.newBuilder().setName("Griefer").setReason("Griefing").build())
        // Checked in lower case while banning was done as "Griefer". The pardon check below uses
        // the original case and must find no ban.
        val banned = host.bans.isBanned("griefer")
        assertEquals("Pardoned Griefer", act("Pardon", PlayerPardonParams.newBuilder().setName("Griefer").build()))

        assertTrue(Capability.CAPABILITY_PLAYER_ADMIN in registered()!!.capabilitiesList)
        assertEquals(4.0 to "world", profile.health to profile.location.world)
        assertEquals(20.0 to "world_nether", healedAndMoved)
        // The kick reason must reach the player as his only message.
        assertEquals(listOf("Take a break"), steve.messages)
        assertFalse(steve.isOnline)
        assertTrue(banned)
        assertFalse(host.bans.isBanned("Griefer"))
    }

    @Test
    fun `on the Folia host stand-in a browser peer reads the regions and, after a sample, their history`() {
        Files.createDirectories(dataFolder)
        // This config has no update URL, unlike start().
        Files.writeString(dataFolder.resolve("config.yml"), "agentKey: '$KEY'\nsignalingUrl: ws://127.0.0.1:$port/ws\n")
        // Folia mode is the host with the Folia classes on its class path, so it runs in a JVM of its own.
        val foliaClasses = File(BukkitHost::class.java.protectionDomain.codeSource.location.toURI()).resolveSibling("folia-classes")
        val folia = ProcessBuilder(
            ProcessHandle.current().info().command().get(),
            "-cp",
            System.getProperty("java.class.path") + File.pathSeparator + foliaClasses,
            BukkitHost::class.java.name,
            dataFolder.toString(),
        ).redirectErrorStream(true).redirectOutput(dir.resolve("folia-host.log").toFile()).start()
        try {
            // The host reads its commands from standard input, one per line; Alex must be online
            // for the region to count a player.
            folia.outputStream.write("join Alex\n".toByteArray())
            folia.outputStream.flush()
            // Sixty seconds, since a separate JVM has to start up before it can connect.
            awaitTrue("the agent's signaling stream opened", 60_000) { dashboard.output.any { it.startsWith("signaling stream open") } }
            dashboard.command("peer join RPC_ACTION_FOLIA_REGIONS RPC_ACTION_FOLIA_STATS_HISTORY")
            awaitTrue("the browser's data channel opened") { "browser peer data channel open" in dashboard.output }
            dashboard.command("call FoliaService Regions {}")
            dashboard.command("call FoliaService StatsHistory {}")
            awaitTrue("both replies") { dashboard.output.count { " reply: " in it } == 2 }

            assertTrue(Capability.CAPABILITY_FOLIA_REGIONS in registered()!!.capabilitiesList)
            // The reply containing "points" is the history and the other is the regions list.
            // single() fails unless there is exactly one of each.
            val (history, regions) = dashboard.output.filter { " reply: " in it }.partition { "points" in it }.toList().map { it.single() }
            assertTrue(""""world":"world","chunks":1,"players":1""" in regions, regions)
            assertTrue(""""points":[{"timestamp"""" in history, history)
        } finally {
            folia.outputStream.close()
            // Closing the child's input comes first. If the child has not exited within 30
            // seconds, it is killed.
            if (!folia.waitFor(30, TimeUnit.SECONDS)) folia.destroyForcibly()
        }
    }

    @Test
    fun `with LuckPerms enabled the dashboard's snapshot answers from it and a browser peer edits groups and tracks`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        // LuckPerms is enabled only after the agent has registered.
        host.enable("LuckPerms")

        dashboard.command("luckperms-snapshot Alex")
        val browser = browser(
            RpcAction.RPC_ACTION_LUCKPERMS_EDITOR_SUBSCRIBE,
            RpcAction.RPC_ACTION_LUCKPERMS_NODE_ADD,
            RpcAction.RPC_ACTION_LUCKPERMS_TRACK_CREATE,
        )
        val editor = browser.open(LuckPermsServiceRpc.SERVICE_NAME, "EditorSubscribe", Empty.getDefaultInstance())
        // The editor stream's first event is a snapshot holding the two groups, admin and default.
        assertEquals(listOf("admin", "default"), LuckPermsEditorEvent.parseFrom(browser.next(editor)).snapshot.groupsList.map { it.name })
        val node = LuckPermsNode.newBuilder().setKey("fendarel.console").setValue(true)
        val added = OperationOutcome.parseFrom(
            browser.unary(LuckPermsServiceRpc.SERVICE_NAME, "NodeAdd", LuckPermsNodeParams.newBuilder().setGroup("default").setNode(node).build()),
        )
        // Each change pushes a new snapshot on the same stream. After NodeAdd the default group
        // must carry the node, and after TrackCreate the next snapshot must list only the new
        // track.
        val afterAdd = LuckPermsEditorEvent.parseFrom(browser.next(editor)).snapshot
        browser.unary(LuckPermsServiceRpc.SERVICE_NAME, "TrackCreate", LuckPermsNameParams.newBuilder().setName("staff").build())

        // The snapshot reply for Alex must show admin as his primary group and include the
        // fendarel.admin permission.
        assertTrue(dashboard.output.any { "luckperms-snapshot reply" in it && "\"primaryGroup\":\"admin\"" in it && "\"fendarel.admin\"" in it })
        assertEquals(OperationStatus.OPERATION_STATUS_OK, added.status)
        assertTrue("fendarel.console" in afterAdd.groupsList.single { it.name == "default" }.nodesList.map { it.key })
        assertEquals(listOf("staff"), LuckPermsEditorEvent.parseFrom(browser.next(editor)).snapshot.tracksList.map { it.name })
    }

    @Test
    fun `a browser peer follows a folder, writes a file there, sees it listed and reads it back`() {
        val folder = filesPeer()
        assertTrue(Capability.CAPABILITY_FILE_ACL in registered()!!.capabilitiesList)
        // call returns only the subscription's first reply line. Its call id is kept so later
        // change replies can be found in the output.
        val watch = call("FileService", "ListSubscribe", """{"path":"$folder"}""")
        val file = folder.resolve("hello.txt")

        assertTrue("OPERATION_STATUS_OK" in call("FileService", "Write", """{"locator":{"path":"$file"},"data":"aGVsbG8="}"""))

        // The line reads "call <id> ...", so the id is the text after "call " up to the next
        // space.
        val watchId = watch.substringAfter("call ").substringBefore(' ')
        awaitTrue("the change on the subscription") {
            dashboard.output.any { it.startsWith("call $watchId reply") && "\"changed\":{\"name\":\"hello.txt\"" in it }
        }
        // The size is a JSON string, as protobuf's JSON form prints 64-bit integers. Read asks for
        // 100 bytes, more than the file holds.
        assertTrue(""""name":"hello.txt","size":"5"""" in call("FileService", "List", """{"path":"$folder"}"""))
        assertTrue(""""data":"aGVsbG8="""" in call("FileService", "Read", """{"locator":{"path":"$file"},"length":100}"""))
    }

    @Test
    fun `a browser peer uploads a file in two chunks and downloads it, and leaving drops an unfinished upload`() {
        val folder = filesPeer()
        val file = folder.resolve("up.txt")
        // The UploadBegin reply's JSON is used as the transfer object, both inside each chunk
        // request and as the whole UploadFinish request.
        val upload = call("FileTransferService", "UploadBegin", """{"path":"$file"}""").substringAfter("reply: ")
        call("FileTransferService", "UploadChunk", """{"transfer":$upload,"data":"aGVs"}""")
        call("FileTransferService", "UploadChunk", """{"transfer":$upload,"data":"bG8="}""")

        assertTrue("OPERATION_STATUS_OK" in call("FileTransferService", "UploadFinish", upload))
        val download = call("FileTransferService", "DownloadBegin", """{"path":"$file"}""").substringAfter("reply: ")
        // The first download chunk must carry the whole file, equal to what the single-write test
        // stores. The next chunk is an empty reply, which marks the end.
        assertTrue(call("FileTransferService", "DownloadChunk", download).endsWith("""reply: {"data":"aGVsbG8="}"""))
        assertTrue(call("FileTransferService", "DownloadChunk", download).endsWith("reply: {}"))

        val unfinished = call("FileTransferService", "UploadBegin", """{"path":"${folder.resolve("left.txt")}"}""").substringAfter("reply: ")
        call("FileTransferService", "UploadChunk", """{"transfer":$unfinished,"data":"aGVs"}""")
        dashboard.command("peer leave")
        // Once the peer leaves, the folder must hold only up.txt. Neither left.txt nor any partial
        // file of it may remain. The list stream is closed by use.
        awaitTrue("the unfinished upload dropped") { Files.list(folder).use { it.toList() } == listOf(file) }
    }

    @Test
    fun `Vault, EssentialsX, Chunky and FactionsUUID serve a browser peer and show in the server info`() {
        start(KEY)
        awaitTrue("the agent registered") { registered() != null }
        val steve = host.join("Steve").uniqueId
        listOf("Vault", "Essentials", "Chunky", "FactionsUUID").forEach(host::enable)
        (host.getPluginManager().getPlugin("FactionsUUID") as FactionsStandIn).let { it.join(steve, it.founders, Role.MODERATOR) }
        // Clearing the info and reloading makes registered() wait for a report taken after the
        // four plug-ins were enabled.
        dashboard.agents().forEach { it.server?.serverInfo = null }
        host.command("fendarel reload")
        awaitTrue("the agent registered again") { registered() != null }
        joinBrowserPeer(
            RpcAction.RPC_ACTION_VAULT_LOOKUP, RpcAction.RPC_ACTION_ESSENTIALS_LOOKUP, RpcAction.RPC_ACTION_ESSENTIALS_WARPS,
            RpcAction.RPC_ACTION_CHUNKY_START, RpcAction.RPC_ACTION_CHUNKY_STATUS, RpcAction.RPC_ACTION_FACTIONS_PLAYER,
            RpcAction.RPC_ACTION_FACTIONS_LAND,
        )
        val player = """{"uuid": {"value": "$steve"}}"""

        assertTrue(
            registered()!!.capabilitiesList.containsAll(
                listOf(
                    Capability.CAPABILITY_VAULT_ECONOMY, Capability.CAPABILITY_ESSENTIALSX, Capability.CAPABILITY_CHUNKY_TASKS,
                    Capability.CAPABILITY_FACTIONSUUID,
                ),
            ),
        )
        assertContains(call("VaultService", "Lookup", player), "\"currency\":\"coins\"")
        assertContains(call("EssentialsService", "Lookup", player), "reply: {}")
        assertContains(call("EssentialsService", "Warps"), "\"spawn\"")
        assertContains(call("ChunkyService", "Start", """{"world": "world", "radius": 5000}"""), "OPERATION_STATUS_OK")
        // Status is read after Start, so the task started for radius 5000 must show as running.
        assertContains(call("ChunkyService", "Status"), "\"running\":true")
        assertContains(call("FactionsService", "Player", player), "\"role\":\"MODERATOR\"")
        // A radius of 1 around the player must include a chunk at chunkX 1.
        assertContains(call("FactionsService", "Land", """{"world": "world", "radius": 1}"""), "\"chunkX\":1")
    }

    /** Joins the dashboard's browser peer to the agent, granted [actions], once the agent's signaling stream is open. */
    private fun joinBrowserPeer(vararg actions: RpcAction) {
        // The peer can only join once the agent's signaling stream is open at the dashboard.
        awaitTrue("the signaling stream opened") { dashboard.agents().any { it.signalingOpen } }
        dashboard.command("peer join ${actions.joinToString(" ")}")
        awaitTrue("the browser peer's data channel opened") { dashboard.output.any { "browser peer data channel open" in it } }
    }

    /** Enables the plug-in and joins a browser peer granted every FS_* action; returns an empty folder. */
    private fun filesPeer(): Path {
        start(KEY)
        // Grants every action whose name starts with RPC_ACTION_FS_, so each file call is
        // permitted. The folder is created inside the test's temporary folder.
        joinBrowserPeer(*RpcAction.values().filter { it.name.startsWith("RPC_ACTION_FS_") }.toTypedArray())
        return Files.createDirectories(dir.resolve("files"))
    }

    /** The browser peer's call of a `fendarel.protocol` service: its first reply or its failure, as the dashboard prints it. */
    private fun call(service: String, method: String, json: String = "{}"): String {
        // Only output printed after this command is searched, so ids from earlier calls are never
        // matched.
        val before = dashboard.output.size
        dashboard.command("call $service $method $json")
        // Read once with no wait, so the dashboard must have printed the "call <id>: " line by the
        // time command returns; firstNotNullOf throws otherwise. A line "call 3: ..." yields id 3.
        val id = dashboard.output.drop(before).firstNotNullOf { Regex("^call (\\S+): ").find(it)?.groupValues?.get(1) }
        var reply: String? = null
        awaitTrue("a reply to $service/$method") {
            // The trailing space in "call 3 reply" stops it from matching call 31. Only the first
            // matching line is returned, so later replies of a subscription are ignored.
            reply = dashboard.output.firstOrNull { it.startsWith("call $id reply") || it.startsWith("call $id failed") }
            reply != null
        }
        return reply!!
    }

    /**
     * Only live threads whose names contain fendarel in any case count as the plug-in's threads.
     */
    private fun agentThreads(): Set<Thread> =
        Thread.getAllStackTraces().keys.filter { it.isAlive && it.name.contains("fendarel", ignoreCase = true) }.toSet()

    private companion object {
        // The same key is both accepted by the dashboard and written into config.yml, which is
        // what lets the agent register.
        const val KEY = "test-agent-key"
    }
}
