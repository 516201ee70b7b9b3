-- zenterel schedule schema, MSSQL (not run here)
create table zenterel_user (
	client nvarchar(20) not null,
	u_no nvarchar(20) primary key,
	u_id nvarchar(50) not null,
	u_name nvarchar(100)
);

create table zenterel_schedule (
	client nvarchar(20) not null,
	sch_no nvarchar(30) primary key,
	sch_name nvarchar(1000),
	sch_type nvarchar(1),
	sch_domethod nvarchar(500),
	sch_key1 nvarchar(32),
	sch_key2 nvarchar(32),
	use_flag nvarchar(1),
	rp_s_date nvarchar(10),
	rp_e_date nvarchar(10),
	rp_hour nvarchar(2),
	rp_min nvarchar(2),
	rp_term nvarchar(4),
	a_date datetime,
	a_user nvarchar(20),
	c_date datetime,
	c_user nvarchar(20)
);

create table zenterel_schedule_today (
	sch_no nvarchar(30) not null,
	r_date nvarchar(16) not null
);

create table zenterel_schedule_log (
	sch_date nvarchar(10) not null,
	sch_flag nvarchar(1)
);

create table zenterel_schedule_result (
	sch_log_no nvarchar(30) primary key,
	sch_no nvarchar(30) not null,
	sch_date nvarchar(10),
	s_date nvarchar(19),
	e_date nvarchar(19),
	sch_time nvarchar(20),
	sch_result nvarchar(1),
	sch_msg nvarchar(2000)
);

create table zenterel_change (
	ch_no nvarchar(30) primary key,
	ch_type nvarchar(20),
	ch_target nvarchar(50),
	client nvarchar(20),
	u_no nvarchar(20),
	ch_date nvarchar(19)
);

create table zenterel_change_data (
	ch_no nvarchar(30) not null,
	ch_table nvarchar(50),
	ch_row nvarchar(10),
	ch_column nvarchar(50),
	ch_value nvarchar(4000)
);

insert into zenterel_user(client, u_no, u_id, u_name) values('ZENTEREL', 'U000000001', 'ZENTEREL', 'Administrator');
